/*
 * Builds its whole layout in code: a title line, a three-line text box, and cancel and confirm
 * buttons of equal width. Confirm trims the text and checks it against the required flag passed to
 * the constructor. It then closes the dialog before handing the text to the callback, if one is
 * set; cancel only closes.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnetor.meeting.R;

/**
 * A titled dialog with one text box. Confirm passes the text to the ConfirmCallBack and closes;
 * when the text is required (ctor flag) an empty box only shows a toast.
 */
public class ApprovalDialog extends Dialog {
	public interface ConfirmCallBack {
		void clickdo(String content);
	}

	public EditText mEditText;
	private TextView mTitle;
	private ConfirmCallBack mCallBack;

	public ApprovalDialog(final Context context, final boolean textRequired) {
		super(context);
		// Must come before setContentView; with the window title removed, the title shows in
		// mTitle instead.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(30, 30, 30, 30);
		mTitle = new TextView(context);
		mTitle.setTextSize(18);
		root.addView(mTitle);
		mEditText = new EditText(context);
		mEditText.setMinLines(3);
		root.addView(mEditText);
		LinearLayout buttons = new LinearLayout(context);
		Button cancel = new Button(context);
		cancel.setText(android.R.string.cancel);
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = mEditText.getText().toString().trim();
				// Whitespace-only input counts as empty, and the dialog then stays open.
				if (textRequired && text.length() == 0) {
					Toast.makeText(context, R.string.misc_please_input_content, Toast.LENGTH_SHORT).show();
					return;
				}
				// Closes first, so a callback that opens another dialog or screen does so after
				// this one is gone.
				dismiss();
				if (mCallBack != null)
					mCallBack.clickdo(text);
			}
		});
	}

	public void setConfirmCallBack(ConfirmCallBack callBack) {
		mCallBack = callBack;
	}

	/**
	 * Routes Dialog's title into the TextView inside the layout, because the window title bar is
	 * removed.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}
}
