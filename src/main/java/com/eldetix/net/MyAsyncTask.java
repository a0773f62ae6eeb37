/*
 * Runs one named server call from Connect off the UI thread and reports the outcome to the calling
 * activity. The action string both configures the Connect and picks, by reflection, the first
 * public Connect method with that name. Exceptions become a Result carrying a timeout, no-network
 * or service-error code and a localized message. Back on the UI thread, the waiting dialog from
 * onPreExecute is dismissed, a toast may be shown, and the result is passed to
 * BaseActivity.onPostExecute together with the action.
 */
package com.eldetix.net;

import android.content.Context;
import android.os.AsyncTask;

import com.eldetix.BaseActivity;
import com.eldetix.R;
import com.eldetix.util.Result;
import com.eldetix.util.Utils;
import com.eldetix.util.WaitingDialog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Method;

public class MyAsyncTask extends AsyncTask<Object, Result, Result>{
	
	Context context;
	WaitingDialog wd;
	String action;
	/**
	 * This must be set before execute, because onPreExecute decides from it whether to create the
	 * dialog.
	 */
	public boolean showWaiting = true;
	Connect conn;
	
	public MyAsyncTask(Context context, String action){
		this.context = context;
		this.action = action;
		conn = new Connect(context, action);
	}
	
	public MyAsyncTask(Context context, String action, boolean showWaiting){
		this(context, action);
		this.showWaiting = showWaiting;
	}
	
	
	@Override
	public void onPreExecute() {
		if(showWaiting){
			wd = new WaitingDialog(context);
			wd.show();
		}
	}
	
	@Override
	public Result doInBackground(Object... args) {	
		// If no Connect method has the action's name, this empty Result is returned unchanged.
		Result result = new Result();
		
		try {
			Method[] m = Connect.class.getMethods();
			
			for(int i=0; i<m.length; i++){
				if(m[i].getName().equals(action)){
					// Wrapping args in a new array passes the whole varargs array as a single
					// parameter, so the target method must take one Object[] (or varargs)
					// parameter.
					result = (Result)m[i].invoke(conn, new Object[]{args});
					break;
				}
			}
			
		} catch (Exception e) {
			if(e != null){
				// invoke wraps anything the target throws, so getCause is the real exception;
				// InterruptedIOException is tested first because it is a subclass of IOException.
				if(e.getCause() instanceof InterruptedIOException){
					result.resultCode = Result.CODE_NETWORK_TIMEOUT;
					result.resultMsg = context.getString(R.string.error_network_timeout);
				} else if(e.getCause() instanceof IOException){
					result.resultCode = Result.CODE_NETWORK_INVISIBLE;
					result.resultMsg = context.getString(R.string.error_network_invisible);
				} else {
					result.resultCode = Result.CODE_SERVICE_ERROR;
					result.resultMsg = context.getString(R.string.error_service_problem);
				}
				e.printStackTrace();
			}
		}
		return result;
	}
	
	@Override
	protected void onProgressUpdate(Result... values) {
		
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(Result result) {
		try {
			if(showWaiting){
				wd.dismiss();
				
				// With the dialog shown, any non-empty message is toasted, success messages
				// included.
				if(!result.resultMsg.equals("")){
					Utils.shortToast(context, result.resultMsg);
				}
			} else {
				// Without the dialog, only the three error codes produce a toast, so background
				// calls stay silent on success.
				if(result.resultCode.equals(Result.CODE_NETWORK_TIMEOUT)){
					Utils.shortToast(context, result.resultMsg);
				} else if(result.resultCode.equals(Result.CODE_NETWORK_INVISIBLE)){
					Utils.shortToast(context, result.resultMsg);
				} else if(result.resultCode.equals(Result.CODE_SERVICE_ERROR)){
					Utils.shortToast(context, result.resultMsg);
				}
			}
			
			if(context instanceof BaseActivity) 
				((BaseActivity)context).onPostExecute(action, result);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
