/*
 * Polls the server for chat messages on a background thread about once a second until
 * stopGetMessage clears the flag. Each poll saves successful rows to the local database through
 * Operator.replaceLastHis, then publishes the Result. onProgressUpdate runs on the UI thread and
 * hands that Result to the hosting activity under the action "getMessage". The context must be a
 * BaseActivity, and only the first MyRow passed to execute is used as the request argument.
 */
package com.eldetix.net;

import android.content.ContentValues;
import android.content.Context;

import com.eldetix.BaseActivity;
import com.eldetix.data.Operator;
import android.os.AsyncTask;
import com.eldetix.util.MyRow;
import com.eldetix.util.Result;

public class ChatReceiver extends AsyncTask<MyRow, Result, Void>{
	
	private boolean flag = true;
	private Context context = null;
	private Connect conn;
	
	public ChatReceiver(Context context) {
		this.context = context;
		conn = new Connect(context, "getMessage");
	}

	@Override
	protected Void doInBackground(MyRow... params) {
		
		// flag starts true; stopGetMessage sets it false and ends the loop.
		while(flag){
			
			try {
				Result ret = conn.getMessage(params[0]);
				
				saveChatMessage(ret);//保存消息记录到数据库
				
				publishProgress(ret);
				
				// The pause comes after saving and publishing, so the gap between polls is one
				// second plus the request time; an exception skips the pause.
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Result... values) {
		super.onProgressUpdate(values);
		((BaseActivity)context).onPostExecute("getMessage", values[0]);
	}
	
	//保存消息记录到数据库
	private void saveChatMessage(Result result){
		// Only a CODE_SUCCESS result with rows is written; fromUserId, content and sendDate map to
		// the user_id, content and date columns.
		if(result.resultCode.equals(Result.CODE_SUCCESS)){
			if(result.data.size() > 0){
				for (MyRow row : result.data) {				
					ContentValues cv = new ContentValues();
					cv.put("user_id", row.getString("fromUserId"));
					cv.put("content", row.getString("content"));
					cv.put("date", row.getString("sendDate"));
					Operator.replaceLastHis(cv);
				}
			}
		}
	}
	
	/**
	 * The loop reads the flag only at its top, so a poll already in progress still saves and
	 * publishes before the task ends.
	 */
	public void stopGetMessage(){
		flag = false;
	}
		
}
