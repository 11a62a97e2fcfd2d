/*
 * Builds a simple dialog entirely in code: a vertical layout holds a title, a message and a row
 * with cancel on the left and OK on the right. Every part starts GONE, and each setter makes its
 * part visible, so parts never set take no space. Button clicks go to the caller's M_DialogClick,
 * which receives the dialog and must dismiss it itself. A null callback just dismisses.
 */
package com.example.androidwidgetlibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A message dialog: title, message and OK / cancel buttons, each with its own click callback. */
public class M_Dialog extends Dialog {
	public interface M_DialogClick {
		void click(Dialog dialog, View v);
	}

	private final TextView mTitle;
	private final TextView mMessage;
	private final Button mOk;
	private final Button mCancel;

	public M_Dialog(Context context) {
		super(context);
		// Must run before setContentView, since Android rejects window features requested after
		// content is added; the in-layout title replaces the window title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 dip in pixels, truncated, e.g. 32 at density 2.0.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		mTitle = new TextView(context);
		mTitle.setTextSize(18);
		mTitle.setVisibility(View.GONE);
		mMessage = new TextView(context);
		mMessage.setPadding(0, pad, 0, pad);
		mMessage.setVisibility(View.GONE);
		LinearLayout buttons = new LinearLayout(context);
		mCancel = new Button(context);
		mOk = new Button(context);
		mCancel.setVisibility(View.GONE);
		mOk.setVisibility(View.GONE);
		// Zero width with weight 1 splits the row evenly between whichever buttons are visible.
		buttons.addView(mCancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(mOk, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(mTitle);
		root.addView(mMessage);
		root.addView(buttons);
		setContentView(root);
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle.setText(title);
		mTitle.setVisibility(View.VISIBLE);
	}

	@Override
	public void setTitle(int titleId) {
		// getText keeps any styling of the resource, while setMessage(int) uses getString and gets
		// plain text.
		setTitle(getContext().getText(titleId));
	}

	public void setMessage(String message) {
		mMessage.setText(message);
		mMessage.setVisibility(View.VISIBLE);
	}

	public void setMessage(int messageId) {
		setMessage(getContext().getString(messageId));
	}

	public void setOK(String text, M_DialogClick click) {
		bind(mOk, text, click);
	}

	public void setOK(int textId, M_DialogClick click) {
		setOK(getContext().getString(textId), click);
	}

	public void setCancel(String text, M_DialogClick click) {
		bind(mCancel, text, click);
	}

	public void setCancel(int textId, M_DialogClick click) {
		setCancel(getContext().getString(textId), click);
	}

	/**
	 * Binding again replaces the earlier text and listener; the callback is captured final for the
	 * anonymous listener.
	 */
	private void bind(Button b, String text, final M_DialogClick click) {
		b.setText(text);
		b.setVisibility(View.VISIBLE);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (click != null) {
					click.click(M_Dialog.this, v);
				} else {
					dismiss();
				}
			}
		});
	}
}
