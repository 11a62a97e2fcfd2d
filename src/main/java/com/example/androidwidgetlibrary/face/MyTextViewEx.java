/*
 * Shows text in which every bracketed code is covered by an image span. All codes use the same
 * placeholder drawable whatever name they carry. The underlying characters stay unchanged.
 */
package com.example.androidwidgetlibrary.face;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selnetor.meeting.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A TextView that shows emoticon codes "[name]" as an emoticon image (one plain placeholder for all). */
public class MyTextViewEx extends TextView {
	/**
	 * \w+ accepts letters, digits and underscore only, so "[a b]" or "[]" are left as plain text.
	 */
	private static final Pattern FACE = Pattern.compile("\\[(\\w+)\\]");

	public MyTextViewEx(Context context) {
		super(context);
	}

	public MyTextViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void insertGif(String text) {
		SpannableString ss = new SpannableString(text);
		Matcher m = FACE.matcher(text);
		while (m.find()) {
			// Each match gets its own new span covering the brackets too, so the code's characters
			// are drawn as one image.
			ss.setSpan(new ImageSpan(getContext(), R.drawable.face_placeholder), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(ss);
	}
}
