package com.eldetix.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.eldetix.R;

/**
 * 该类主要带一个错误提示，或者询问提示的对话框.
 */
public class CustomDialog {

	/**
	 * Builds an AlertDialog with an optional custom layout and optional OK and Cancel buttons.
	 */
	private Context context;
	private OKProcessor processor;
	private CancelProcessor cancelProcessor;
	private Initializer initializer;

	private AlertDialog alertDialog;
	private View mView;

	public interface Initializer {
		/**
		 * 初始化自定义对话框的控件
		 * @param dialog
		 * @param view
		 */
		void init(AlertDialog dialog, View view);
	}

	public interface OKProcessor {
		/**
		 * 处理确定按钮的事件接口实现函数
		 * @param dialog
		 * @param view
		 */
		void process(AlertDialog dialog, View view);
	}

	public interface CancelProcessor {
		/**
		 * 处理取消按钮的事件接口实现函数
		 * @param dialog
		 * @param view
		 */
		void cancel(AlertDialog dialog, View view);
	}

	/**
	 * @Title => 对话框类的构造器，初始化上下文参数
	 * @Description => 对话框类的描述，初始化向提示信息上次的活动参数
	 * @param c 上下文对象
	 */
	public CustomDialog(Context c) {
		this.context = c;
	}

	/**
	 * @Title => 设置确定完成后的处理函数
	 * @Description => 为对话框对象注册监听器
	 * @param processor 该方法的监听事件
	 */
	public void setOKProcessor(OKProcessor processor) {
		this.processor = processor;
	}

	/**
	 * @Title => 设置取消完成后的处理函数
	 * @Description => 为对话框对象注册监听器
	 * @param cancel 该方法的监听事件
	 */
	public void setCancelProcessor(CancelProcessor cancel) {
		this.cancelProcessor = cancel;
	}

	/**
	 * @Title => 设置初始化完成后的处理函数
	 * @Description => 为对话框对象注册监听器
	 * @param initializer 该方法的监听事件
	 */
	public void setInitializer(Initializer initializer) {
		this.initializer = initializer;
	}

	/**
	 * 显示一个自定义界面的对话框
	 * 
	 * @param title 对话框的标题
	 * @param resViewId 对话框上显示的内容的资源id
	 * @return 构建完成后返回一个Alert对话框
	 */
	public AlertDialog show(CharSequence title, int resViewId) {
		// 加载自定义界面，如果有的话；没有就不带界面，不沿用上次的
		mView = null;
		if (resViewId > 0) {
			// The view is inflated without a parent, so layout parameters on its root are ignored.
			mView = LayoutInflater.from(context).inflate(resViewId, null);
		}

		// 创建AlertDialog构造对象
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title); // 设定标题

		// A Cancel button is added only if a processor was set before show is called.
		if (this.cancelProcessor != null) {
			// 设定取消按钮
			builder.setNegativeButton(context.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (null != CustomDialog.this.cancelProcessor) {
						// Receives the dialog and view from the most recent show call.
						CustomDialog.this.cancelProcessor.cancel(alertDialog, mView);
					}
				}
			});
		}

		if (this.processor != null) {
			// 设定确认按钮
			builder.setPositiveButton(context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// 调用接口函数的实现，在调用前先判断一下是否为空
					if (null != CustomDialog.this.processor) {
						CustomDialog.this.processor.process(alertDialog, mView);
					}
				}
			});
		}

		// 设定该对话框的内容
		builder.setView(mView);
		// 根据构建对象，生成对话框
		alertDialog = builder.create();

		// 初始化界面内容，如果有的话
		if (null != this.initializer) {
			// Runs after create and before show, so controls in the view can be filled in before
			// the dialog appears.
			this.initializer.init(alertDialog, mView);
		}

		alertDialog.show();
		return alertDialog;
	}

	/**
	 * 显示一个简单的对话框
	 * 
	 * @param title
	 *            对话框的标题
	 * @return 构建完成后返回一个Alert对话框
	 */
	public AlertDialog show(CharSequence title) {
		// Because -1 is not above zero, no layout is inflated and the dialog has no custom view.
		return this.show(title, -1);
	}
}
