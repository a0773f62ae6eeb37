/*
 * Callbacks a screen implements to receive list and menu selections, dialog OK and cancel, a
 * returned photo, network replies keyed by action, and a picked date.
 */
package com.eldetix.fragment;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;

import com.eldetix.util.Result;

public interface IOperatable {

	void listSelected(View view, int position);

	void menuSelected(View view, int id);

	void okProcessed(AlertDialog alertDialog, View myView);

	void cancelProcessed(AlertDialog alertDialog, View myView);

	void returnPhoto(Bitmap photo);

	void onPostExecute(String action, Result result);

	void dateSet(int id, int year, int monthOfYear, int dayOfMonth);

}
