/*
 * Feeds the home message list: each row shows a message text built by AppMessageID2Str, a type
 * icon, an unread marker and the send time. When setNoData(true) has been called and the list is
 * empty, the adapter reports one row of a second view type and inflates a placeholder layout for
 * it instead.
 */
package cn.com.pelrovio.projectk.act.main;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.gl.AppMessageID2Str;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import com.selnetor.meeting.R;

import java.util.List;

import org.json.JSONException;

public class HomePageAdapter extends BaseAdapter {
	/**
	 * View type codes; TOTAL_COUNT is how many types exist while the no-data mode is on.
	 */
	static final int EMPTY_ITEM =0;
	static final int NORMAL_ITEM =1;
	static final int TOTAL_COUNT =2;
	
	private boolean mIsNoData;

	public void setNoData(boolean isNoData){
		mIsNoData = isNoData;
	}
	
	List<Newsbean> listDatas;
	Activity act;

	public HomePageAdapter(List<Newsbean> listDatas, Activity act) {
		super();
		this.listDatas = listDatas;
		this.act = act;
	}

	@Override
	public int getCount() {
		// With the no-data flag set and an empty list, the count is 1 so that the placeholder row
		// is shown; in every other case it is the list size.
		return mIsNoData?(listDatas.size()==0?1:listDatas.size()):listDatas.size();
	}

	@Override
	public Newsbean getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		switch (type){
			case EMPTY_ITEM:
				// Rows are inflated fresh on every call, and convertView is never reused.
				convertView = LayoutInflater.from(act).inflate(R.layout.empty_layout,null);
				break;
			case NORMAL_ITEM:
				convertView = LayoutInflater.from(act).inflate(R.layout.main_home_item,
					null);
				break;
		}

		// the empty placeholder has no item data to bind
		if (type == EMPTY_ITEM) {
			return convertView;
		}

		Newsbean bean = this.getItem(position);
		String content = bean.getContent();

		int AppID = bean.getApp_id();
		int subID = bean.getType_id();
		String message = "";
		// If parsing throws, message stays empty and the fallback text is shown below.
		try {
			message = AppMessageID2Str.getMessage(AppID, subID, content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The app id is remapped for subtypes 15, 16 and 26 after the message is built, so only
		// the icon lookup sees the new id. This changes the bean held in the list, so later calls
		// see the remapped value.
		if (subID == 15) {
			bean.setApp_id(1000);
		} else if (subID == 16) {
			bean.setApp_id(997);
		} else if (subID == 16) {
			bean.setApp_id(997);
		} else if (subID == 26) {
			bean.setApp_id(998);
		}

		TextView time = ViewHolderUtils.get(convertView, R.id.home_item_txt_date);
		ImageView imgType = ViewHolderUtils.get(convertView, R.id.img_msg_type);
		View redCircle = ViewHolderUtils.get(convertView, R.id.circle_red);
		TextView title = ViewHolderUtils.get(convertView, R.id.home_item_txt_content);
		int typeResId = AppMessageID2Str.getTypeImage(bean.getApp_id(),
				bean.type_id);
		imgType.setImageResource(typeResId);
		// Status 0 marks the message unread and shows the red dot.
		if (bean.getStatus()==0) {
			redCircle.setVisibility(View.VISIBLE);
		}else {
			redCircle.setVisibility(View.GONE);
		}
		if (message != null && !message.equals("")) {
			title.setText(message);
		} else {
			title.setText(R.string.toast_main_prompt_3);
		}
		time.setText(bean.getSend_time());

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types are reported only while the no-data flag is set.
		return mIsNoData?TOTAL_COUNT:1;
	}

	@Override
	public int getItemViewType(int position) {
		return mIsNoData?((listDatas.size()==0)?EMPTY_ITEM:NORMAL_ITEM):NORMAL_ITEM;
	}
}
