/*
 * Backs the image-picker grid: each path is wrapped in an ImageBean with a selected flag, and
 * getView draws the image with a checked or unchecked box. setchoose flips one flag within the
 * limit ImgSelectorActivity.maxCanSelectNum, rebuilds the row of selected thumbnails and the count
 * label, and refreshes the grid; getSelectedImgLists reads the flags back as paths.
 */
package cn.com.pelrovio.projectk.pubv.imgselector;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.selnetor.meeting.R;

import java.util.ArrayList;
import java.util.List;

public class ImgsAdapter extends BaseAdapter {
	Activity context;
	List<ImageBean> imageData = new ArrayList<ImageBean>();
	LinearLayout selectLay;
	/**
	 * Screen width in pixels; images are loaded at a sixth of it.
	 */
	int ScreenWidth;

	public ImgsAdapter(Activity context, List<String> data,LinearLayout selectLay) {
		super();
		this.context = context;
		this.selectLay =selectLay;
		for (String str : data) {
			ImageBean bean = new ImageBean();
			bean.path = str;
			imageData.add(bean);
		}
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		ScreenWidth = dm.widthPixels;

	}

	@Override
	public int getCount() {
		return imageData.size();
	}

	@Override
	public ImageBean getItem(int position) {
		return imageData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Rows are recycled, so the checkbox image is set in both branches to clear the state a
		// reused row carried.
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.images_selector_imgsitem, null);
		}
		AQuery aq = new AQuery(view);
		ImageBean bean = imageData.get(position);
		aq.id(R.id.imgselector_img).image(bean.path, true, true, ScreenWidth/6, 0, null, 0, 1.2f);
		if (bean.isSelect) {
			aq.id(R.id.imgselector_checkbox).image(R.drawable.checkbox_p);
		}else {
			aq.id(R.id.imgselector_checkbox).image(R.drawable.checkbox);
		}
		
		return view;
	}

	/**
	 * Count of selected items, recounted from the flags on each setchoose and decremented by the
	 * strip's click handler.
	 */
	private int selectednumber;

	public void setchoose(int position) {
		// Deselecting is always allowed, but selecting is allowed only while the count is below
		// the limit. With a limit of 9 and 9 chosen, tapping an unselected image shows the toast
		// instead.
		if (selectednumber < ImgSelectorActivity.maxCanSelectNum || getItem(position).isSelect == true) {
			getItem(position).isSelect = !getItem(position).isSelect;
			selectLay.removeAllViews();
			final int height = selectLay.getMeasuredHeight();
			// Each thumbnail is a square 10 px shorter than the strip's measured height, placed
			// with a 10 px left gap; all thumbnails share one params object.
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(height - 10, height - 10);
			lParams.leftMargin = 10;
			selectednumber = 0;
			AQuery aQuery = new AQuery(selectLay);
			for (int i = 0; i < imageData.size(); i++) {
				ImageBean bean = imageData.get(i);
				if (bean.isSelect) {
					selectednumber++;
					ImageView mIv = new ImageView(context);
					mIv.setScaleType(ImageView.ScaleType.FIT_XY);
					mIv.setTag(i);
					mIv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The tag holds the item's index in imageData, so a thumbnail click
							// unselects that grid item and removes only its own view without
							// rebuilding the strip.
							int position = (Integer) v.getTag();
							getItem(position).isSelect = !getItem(position).isSelect;
							notifyDataSetChanged();
							selectLay.removeView(v);
							selectednumber--;
							AQuery q = new AQuery(context);
							q.id(R.id.txt_selected_num).text(context.getString(R.string.gl_txt_131) + "(" + selectednumber + ")"+ context.getString(R.string.gl_txt_130));
						}
					});
					selectLay.addView(mIv, lParams);
					aQuery.id(mIv).image(bean.path, true, true, ScreenWidth/6, 0, null, 0, 0.9f);
				}
			}
			new AQuery(context).id(R.id.txt_selected_num).text(context.getString(R.string.gl_txt_131) + "(" + selectednumber + ")" + context.getString(R.string.gl_txt_130));
			notifyDataSetChanged();
		} else {
			Toast.makeText(context, context.getString(R.string.gl_txt_129) + "(" + ImgSelectorActivity.maxCanSelectNum+ ")" + context.getString(R.string.gl_txt_130), Toast.LENGTH_SHORT).show();
		}
	}

	public ArrayList<String> getSelectedImgLists() {
		// Paths come out in grid order, not in the order they were picked.
		ArrayList<String> listdatas = new ArrayList<String>();
		for (ImageBean bean : imageData) {
			if (bean.isSelect) {
				listdatas.add(bean.path);
			}
		}
		return listdatas;

	}

	class ImageBean {
		String path;
		boolean isSelect;
	}
}
