/*
 * Binds a list of Auth_bean records to list rows that show an avatar, a member name and a
 * department name. getView inflates or reuses a row, then fills its three views through AQuery
 * from the bean at that position.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.pelrovio.projectk.domain.Auth_bean;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;
import com.selnetor.meeting.R;

import java.util.List;

public class Auth_Adapter extends BaseAdapter{
	List<Auth_bean> list_Datas;
	Context context;
	/**
	 * The context is cast to Activity in getView to get its layout inflater, so it must be an
	 * Activity.
	 */
	Auth_Adapter(List<Auth_bean> list_Datas,Context context){
		this.list_Datas = list_Datas;
		this.context = context;
	}
	@Override
	public int getCount() {

		return list_Datas.size();
	}

	@Override
	public Object getItem(int position) {

		return list_Datas.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.docment_auth_list_item, null);
		}
		Auth_bean auth = (Auth_bean) getItem(position);
		AQuery aq = new AQuery(convertView);
		// The avatar URL is the server prefix plus the bean's avatar path. AQuery skips its memory
		// cache, uses its file cache and shows the default avatar as the fallback.
		aq.id(convertView.findViewById(R.id.auth_id)).image(
				HttpAddress.GL_ADDRESS + auth.getAvatar(), false, true, 0,
				R.drawable.user_default_avator);
		aq.id(R.id.auth_name).text(auth.getMember_name());
		aq.id(R.id.auth_departmen).text(auth.getDepartment_name());
		return convertView;
	}
	public  List<Auth_bean> getDatas(){
		return list_Datas;
	}

}
