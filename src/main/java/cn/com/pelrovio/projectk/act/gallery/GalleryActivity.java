/*
 * Builds a black ViewPager in code and uses it as the whole screen. instantiateItem creates one
 * ImageView per entry of the list, and destroyItem removes it when the pager drops that page. A
 * missing list gives a pager with no pages.
 */
package cn.com.pelrovio.projectk.act.gallery;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the images of extra "img_list" (ArrayList<String>): full URLs, or paths relative
 * to HttpAddress.GL_ADDRESS, starting at extra "position" (default the first).
 */
public class GalleryActivity extends Activity {
	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> list = (List<String>) getIntent().getSerializableExtra("img_list");
		// A missing or null extra becomes an empty list, so getCount returns 0 instead of failing.
		final List<String> urls = list == null ? new ArrayList<String>() : list;
		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the ImageView itself, the same object instantiateItem adds
				// and returns.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(GalleryActivity.this);
				String url = urls.get(position);
				// Entries not starting with "http" are prefixed with GL_ADDRESS. The image is
				// cached in memory and in files, and fades in once loaded.
				new AQuery(iv).id(iv).image(url.startsWith("http") ? url : HttpAddress.GL_ADDRESS + url, true, true, 0, 0, null, AQuery.FADE_IN, 0f);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// ViewPager clamps the position to the adapter's range, so an out-of-range "position"
		// shows the last page.
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
		setContentView(pager);
	}
}
