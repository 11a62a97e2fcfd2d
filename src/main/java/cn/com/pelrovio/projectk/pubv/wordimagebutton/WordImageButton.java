package cn.com.pelrovio.projectk.pubv.wordimagebutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.selnetor.meeting.R;

/**
 * An image button whose placeholder image carries no word: it writes its content description on
 * the image, white with a dark edge so that it reads on any colour. An image set by resource id
 * takes its word from R.array.image_button_words, where each image is followed by its word; an
 * image not listed there (a state such as the sound switch) shows none.
 */
public class WordImageButton extends ImageButton {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WordImageButton(Context context, AttributeSet attrs) {
		super(context, attrs, 0); // no button style: the layout gives the background
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		TypedArray words = getResources().obtainTypedArray(R.array.image_button_words);
		CharSequence word = null;
		for (int i = 0; i + 1 < words.length(); i += 2) {
			if (words.getResourceId(i, 0) == resId) word = words.getText(i + 1);
		}
		words.recycle();
		setContentDescription(word);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CharSequence word = getContentDescription();
		if (word == null) return;
		float x = getWidth() / 2f, y = (getHeight() - paint.ascent() - paint.descent()) / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFF333333);
		canvas.drawText(word.toString(), x, y, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawText(word.toString(), x, y, paint);
	}
}
