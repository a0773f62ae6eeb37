/*
 * Builds a rounded white dialog with an optional bold title, an optional message and a bottom row
 * of up to two equal-width blue buttons. The Builder setters only store values. create reads them
 * once and assembles the whole view tree, so setter calls made after create do not change a dialog
 * already built. A button click goes to its stored listener with the dialog and the button
 * constant, or dismisses the dialog when that button has no listener.
 */
package com.eldetix.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * iOS 风格的提示框：标题、内容，底部并排“取消”“确定”两个按钮.
 * 用法同 android.app.AlertDialog.Builder。
 */
public class IosAlertView extends Dialog {

	public IosAlertView(Context context) {
		super(context);
		// Called before any content is set, this gives a window with no system title bar, so the
		// builder's own title is the only heading.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static class Builder {
		private Context context;
		/**
		 * A null title, message or button text leaves that part out of the layout.
		 */
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		/**
		 * Sizes are given in dp and converted with the screen density. For example, at density 2
		 * the padding is 32 px and the dialog is 540 px wide.
		 */
		public IosAlertView create() {
			final IosAlertView dialog = new IosAlertView(context);
			float density = context.getResources().getDisplayMetrics().density;
			int pad = (int) (16 * density);

			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.WHITE);
			bg.setCornerRadius(10 * density);
			root.setBackgroundDrawable(bg);

			if (title != null) {
				TextView tvTitle = newText(title, 18);
				tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
				tvTitle.setPadding(pad, pad, pad, 0);
				root.addView(tvTitle);
			}
			if (message != null) {
				TextView tvMessage = newText(message, 15);
				tvMessage.setPadding(pad, pad / 2, pad, pad);
				root.addView(tvMessage);
			}

			// 分隔线和按钮行
			View line = new View(context);
			line.setBackgroundColor(Color.LTGRAY);
			// A 1-pixel-high, full-width rule separates the text from the buttons. It is added
			// even when no button text was set.
			root.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			// The negative button is added first, so it sits on the left and the positive one on
			// the right.
			if (negativeText != null) {
				buttons.addView(newButton(dialog, negativeText, negativeListener,
						DialogInterface.BUTTON_NEGATIVE, pad));
			}
			// The 1-pixel vertical divider only appears when both buttons exist.
			if (negativeText != null && positiveText != null) {
				View divider = new View(context);
				divider.setBackgroundColor(Color.LTGRAY);
				buttons.addView(divider, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
			}
			if (positiveText != null) {
				buttons.addView(newButton(dialog, positiveText, positiveListener,
						DialogInterface.BUTTON_POSITIVE, pad));
			}
			root.addView(buttons);

			dialog.setContentView(root);
			// The window background is made transparent so that only the rounded drawable shows.
			// The width is fixed at 270 dp and the height follows the content.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.getWindow().setLayout((int) (270 * density), LinearLayout.LayoutParams.WRAP_CONTENT);
			return dialog;
		}

		/**
		 * Returns centered black text at the given size in sp. Buttons reuse it and then override
		 * the color.
		 */
		private TextView newText(String text, int sp) {
			TextView tv = new TextView(context);
			tv.setText(text);
			tv.setTextSize(sp);
			tv.setTextColor(Color.BLACK);
			tv.setGravity(Gravity.CENTER);
			return tv;
		}

		private TextView newButton(final IosAlertView dialog, String text,
				final DialogInterface.OnClickListener listener, final int which, int pad) {
			TextView button = newText(text, 17);
			button.setTextColor(Color.rgb(0, 122, 255));
			// Vertical padding is three quarters of pad, for example 12 px at density 1. A width
			// of 0 with weight 1 splits the row equally between the buttons.
			button.setPadding(0, pad * 3 / 4, 0, pad * 3 / 4);
			button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When a listener is set, the dialog is not dismissed here, so the listener
					// must close it if it should close.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
			return button;
		}
	}
}
