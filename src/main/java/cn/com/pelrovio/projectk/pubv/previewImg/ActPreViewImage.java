package cn.com.pelrovio.projectk.pubv.previewImg;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;

/**
 * Shows one image full screen: the cached thumbnail ("bmp_thumb") at once, then the large image
 * ("bmp_big"). A tap closes it.
 */
public class ActPreViewImage extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setBackgroundColor(Color.BLACK);
		setContentView(image);
		AQuery aq = new AQuery(this);
		String thumb = getIntent().getStringExtra("bmp_thumb");
		String big = getIntent().getStringExtra("bmp_big");
		aq.id(image).image(big, true, true, 0, 0, thumb == null ? null : aq.getCachedImage(thumb), AQuery.FADE_IN, 0f);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
