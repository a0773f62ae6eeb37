/*
 * Relays each BaseBizActivity callback it overrides (list and menu picks, dialog buttons, async
 * results, returned photos) to a single IOperatable. That target is normally the fragment attached
 * last. add and replace commit a transaction and then make that fragment the target, while remove
 * leaves the target unchanged. The target starts null and is used unchecked, so add, replace or
 * setOperatableListener must run before any callback arrives.
 */
package com.eldetix;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.eldetix.fragment.BaseFragment;
import com.eldetix.fragment.IOperatable;
import com.eldetix.util.Result;

/**
 * 将回调转发给当前 Fragment 的 Activity
 */
public class FragmentActivity extends BaseBizActivity {

    private IOperatable operatable = null;
    protected boolean isOpened = false;
    
    public void setOperatableListener(IOperatable ope){
    	operatable = ope;
    }
    @Override
	protected void listSelected(View view, int position) {
		operatable.listSelected(view, position);
	}
    @Override
    protected void menuSelected(View viewGroup, int position) {
    	operatable.menuSelected(viewGroup, position);
    }
    @Override
	protected void okProcessed(AlertDialog dialog, View view) {
		operatable.okProcessed(dialog, view);
	}
	@Override
	protected void cancelProcessed(AlertDialog dialog, View view) {
		operatable.cancelProcessed(dialog, view);
	}
	@Override
	public void onPostExecute(String action,Result result){
		super.onPostExecute(action, result);
		// The base class sees the result first, then the current target.
		operatable.onPostExecute(action, result);
	}
	@Override
	protected void returnPhoto(Bitmap bitmap) {
		operatable.returnPhoto(bitmap);
	}
     public void add(int id, BaseFragment fragment) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
	    FragmentTransaction trans = fragmentManager.beginTransaction();
	    trans.add(id, fragment);	    
	    // commitAllowingStateLoss lets this run even after the activity state is saved, at the
	    // risk that the change is lost on restore.
	    trans.commitAllowingStateLoss();
	    operatable = fragment;
    }

    public void replace(int id, BaseFragment fragment) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.replace(id, fragment);
        trans.commitAllowingStateLoss();
        operatable = fragment;
    }
    public void remove(int id, BaseFragment fragment) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        // Only the fragment object is used; the id argument plays no part.
        trans.remove(fragment);
        trans.commitAllowingStateLoss();
    }
    
    public BaseFragment getFragment(int id){
    	FragmentManager fm = this.getSupportFragmentManager();
    	fm.beginTransaction();
    	// Looks up whatever fragment occupies the container id and casts it to BaseFragment.
    	return (BaseFragment)fm.findFragmentById(id); 
    }
}
