/*
 * Binds weiyou entries to rows of the mail list. Each row shows an unread marker, the sender or
 * the receivers depending on the box, the date, an optional subject, and the introduction with
 * HTML tags removed.
 */
package cn.com.pelrovio.projectk.act.email;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.pelrovio.projectk.domain.weiyou;
import cn.com.pelrovio.projectk.util.Basic_Util;

import com.androidquery.AQuery;
import com.selnetor.meeting.R;

import java.util.List;

public class Adp_EmailList extends BaseAdapter {

	/**
	 * Set only through setDatas and held by reference; it must be set before the list calls
	 * getCount.
	 */
	private List<weiyou> listdatas;
	private Context context;
	/**
	 * Box kind as used by Act_EmailList: 1 and 2 show receivers, other values show the sender.
	 */
	private int dataType;

	Adp_EmailList(Context contex, int dataType) {
		this.context = contex;
		this.dataType = dataType;
	}

	@Override
	public int getCount() {
		return listdatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listdatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it shifts when rows are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		 // Recycled rows keep their old state, so every field below is set on each call, including
		 // visibility in both directions.
		 if(convertView==null)
             convertView = LayoutInflater.from(context).inflate(R.layout.email_list_adp,null);
		
		AQuery aq = new AQuery(convertView);
		weiyou bean = listdatas.get(position);
		if(bean.getIs_read()==0){
			aq.id(R.id.email_list_adp_isread).visibility(View.VISIBLE);
		}else{
			aq.id(R.id.email_list_adp_isread).visibility(View.INVISIBLE);
		}
		if (dataType == 1 || dataType == 2) {
			aq.id(R.id.email_list_adp_sender).text(context.getString(R.string.adp_email_receiver) + bean.getSends());
		} else {
			aq.id(R.id.email_list_adp_sender).text(bean.getMember_names());
		}
		aq.id(R.id.email_list_adp_time).text(bean.getCreate_datetime());
		String subj = bean.getSubject();
		// A null or empty subject hides the title view.
		if(subj==null||subj.equals("")){
			aq.id(R.id.email_list_adp_title).visibility(View.GONE);
		}else{
			aq.id(R.id.email_list_adp_title).visibility(View.VISIBLE);
		}
		aq.id(R.id.email_list_adp_title).text(bean.getSubject());
		aq.id(R.id.email_list_adp_content).text(Basic_Util.htmlRemoveTag(bean.getIntroduction()));
		return convertView;
	}
	
	public void setDatas(List<weiyou> listdatas){
		this.listdatas = listdatas;
	}
}
