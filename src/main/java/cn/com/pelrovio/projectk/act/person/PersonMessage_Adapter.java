/*
 * Draws each Msg in the shared listDatas as a row with the other party's avatar and name, the last
 * message text, an unread badge and a time label. PersonMessageList owns the list, hands the
 * adapter a new reference after a fresh load and then calls notifyDataSetChanged. Inflated rows
 * are reused through a viewHodler stored in each view's tag.
 */
package cn.com.pelrovio.projectk.act.person;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.micro_chat.CustomTagHandler;
import cn.com.pelrovio.projectk.domain.Member_id_info;
import cn.com.pelrovio.projectk.domain.Msg;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DateTools;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.face.MyTextViewEx;
import com.selnetor.meeting.R;

import hirondelle.date4j.DateTime;

import java.util.List;

/**
 * @ClassName: PersonMessage_Adapter.java
 */
public class PersonMessage_Adapter extends BaseAdapter
{
	/**
	 * May be null, in which case getCount reports no rows.
	 */
	List<Msg> listDatas = null;
	Context context;
	AQuery aq;
	public PersonMessage_Adapter(List<Msg> listDatas, Context context)
	{
		super();
		this.listDatas = listDatas;
		this.context = context;
		aq = new AQuery(context);
	}
	@Override
	public int getCount()
	{
		return listDatas == null ? 0 : listDatas.size();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (listDatas.isEmpty() || listDatas.size() < 0)
		{
			return null;
		}
		Msg msg = listDatas.get(position);
		Member_id_info sender_member = msg.getSender_member_id_info();
		// Applies the same rule as the list screen: when the current member sent the last message,
		// the receiver is shown instead.
		if(sender_member.getMember_id() == Integer.valueOf(GlobalVar.UserInfo.member_id))
		{
			sender_member = msg.getReceiver_member_id_info();
		}
		viewHodler hodler;
		if(convertView == null)
		{
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.person_message_list_item, null);
			hodler = new viewHodler();
			hodler.user_icon = (ImageView)convertView.findViewById(R.id.imageicon);
			hodler.time_text = (TextView)convertView.findViewById(R.id.time_content);
			hodler.content = (MyTextViewEx)convertView.findViewById(R.id.content);
			hodler.username = (TextView)convertView.findViewById(R.id.username);
			hodler.content_unreadNum = (TextView)convertView.findViewById(R.id.content_unreadnums);
			convertView.setTag(hodler);
		}else
		{
			hodler = (viewHodler)convertView.getTag();
		}
		String avator = sender_member.getAvatar();
		// Relative avatar paths are prefixed with GL_ADDRESS, absolute ones starting with "http"
		// are used as they are, and user_default_avator is passed to AQuery as the fallback image.
		if(avator != null && !avator.startsWith("http"))
		{
			avator = HttpAddress.GL_ADDRESS+sender_member.getAvatar();
		}
		aq.id(hodler.user_icon).image(avator, false, true,0, R.drawable.user_default_avator);
		// Turns the content's custom tag into a well-formed pair for CustomTagHandler: "<KKxKK>"
		// becomes "<KKx</KK>" and then "<KK>x</KK>". The order matters, because the second replace
		// must not touch the "</KK>" the first one made.
		String content = msg.getContent().replace("KK>", "</KK>");
		content = content.replace("<KK", "<KK>");
		Spanned sp = Html.fromHtml(content, null,new CustomTagHandler());
		hodler.content.insertGif(sp.toString());
		hodler.username.setText(sender_member.getMember_name());
		// The badge shows only for a non-null count other than "0".
		if(msg.getUnread_total_num() != null && !msg.getUnread_total_num().equals("0"))
		{
			hodler.content_unreadNum.setText(msg.getUnread_total_num()+"");
			hodler.content_unreadNum.setVisibility(View.VISIBLE);
		}else
		{
			hodler.content_unreadNum.setVisibility(View.GONE);
		}

		// 获取时间
		String datestr = msg.getLast_send_date();
		// date is now and currentDate is the message time. Within the same year and under 3 days,
		// a difference of 2 shows before yesterday, 1 shows yesterday, and 0 shows minutes if the
		// hour matches, otherwise hours. Minutes are padded to two digits.
		DateTime date = new DateTime(DateTools.getCurrentDateTime());
		DateTime currentDate = new DateTime(datestr);
		// Uses relative labels only within the same calendar year and under three days apart. On
		// the same day and hour the label counts minutes, so 14:25 now and 14:10 sent gives 15
		// plus main_txt_1. Across hours it counts hours, so 14:05 and 12:50 gives 2 plus
		// main_txt_2.
		if (date.getYear().intValue() == currentDate.getYear().intValue()
				&& date.getDayOfYear() - currentDate.getDayOfYear() < 3) {
			if (date.getDayOfYear() - currentDate.getDayOfYear() == 2) {
				hodler.time_text.setText(context
						.getString(R.string.main_before_yesterday) + currentDate.getHour() + ":"
						+ String.format("%02d", currentDate.getMinute()));
			} else if (date.getDayOfYear() - currentDate.getDayOfYear() == 1) {
				hodler.time_text.setText(context
						.getString(R.string.main_yesterday) + currentDate.getHour() + ":"
						+ String.format("%02d", currentDate.getMinute()));
			} else if (date.getDayOfYear() - currentDate.getDayOfYear() == 0) {
				if (date.getHour() == currentDate.getHour()) {
					hodler.time_text.setText(
							(date.getMinute() - currentDate.getMinute())
							+ context
							.getString(R.string.main_txt_1));
				} else {
					hodler.time_text.setText(
							(date.getHour() - currentDate.getHour())
							+ context
							.getString(R.string.main_txt_2));
				}
			}
		} else {
			// Otherwise only the part of last_send_date before its first space is shown.
			datestr = datestr.substring(0, datestr.indexOf(" "));
			hodler.time_text.setText(datestr);
		}
		return convertView;
	}
	/**
	 * Holds the row's child views so that recycled rows skip findViewById.
	 */
	class viewHodler
	{
		TextView username;
		ImageView user_icon;
		MyTextViewEx content;
		TextView time_text;
		TextView content_unreadNum;
	}
}
