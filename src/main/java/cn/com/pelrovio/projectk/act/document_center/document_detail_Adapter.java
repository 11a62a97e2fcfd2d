/*
 * Adapter that binds a list of document comment beans to rows, reusing row views through Holder
 * tags. Each row shows the member name, time and avatar, the avatar loaded by AQuery. The content
 * is parsed as HTML with a custom tag handler, then passed through GIF insertion and rich-text
 * formatting. The reply icon starts Document_discussAct for a result with
 * Document_Detail.DOC_PL_RQ_CODE, so the hosting Activity's onActivityResult gets the outcome. The
 * adapter keeps the caller's list and reads it on every call.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.micro_chat.CustomTagHandler;
import cn.com.pelrovio.projectk.act.micro_chat.RichtextParse;
import cn.com.pelrovio.projectk.domain.commentDocument_bean;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.face.MyTextViewEx;
import com.selnetor.meeting.R;

import java.util.List;

public class document_detail_Adapter extends BaseAdapter {

    /**
     * The caller's list, read directly by getCount and getItem, so it must not be null.
     */
    private List<commentDocument_bean> mReplies;
    /**
     * Kept as an Activity because the reply click calls startActivityForResult on it.
     */
    private Activity mContext;
    private AQuery mAQuery;

    public document_detail_Adapter(Activity context, List<commentDocument_bean> replies) {
	mContext = context;
	mAQuery = new AQuery(mContext);
	mReplies = replies;
    }

    @Override
    public int getCount() {
	return mReplies.size();
    }

    @Override
    public Object getItem(int index) {
	return mReplies.get(index);
    }

    @Override
    public long getItemId(int position) {
	// The position doubles as the id, so ids shift when items are added or removed.
	return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

	commentDocument_bean reply = (commentDocument_bean) getItem(position);
	Holder holder;
	// View lookups run only for a newly inflated row; a recycled row reuses the Holder stored in
	// its tag.
	if (convertView == null) {

	    holder = new Holder();
	    convertView = LayoutInflater.from(mContext).inflate(R.layout.micro_chat_detail_list_item, null);

	    holder.imgUserhead = (ImageView) convertView.findViewById(R.id.micro_chat_detail_list_item_userhead);
	    holder.imgReply = (ImageView) convertView.findViewById(R.id.micro_chat_detail_list_item_reply);

	    holder.txtUsername = (TextView) convertView.findViewById(R.id.micro_chat_detail_list_item_username);
	    holder.txtContent = (MyTextViewEx) convertView.findViewById(R.id.micro_chat_detail_list_item_content);
	    holder.txtTime = (TextView) convertView.findViewById(R.id.micro_chat_detail_list_item_time);

	    convertView.setTag(holder);

	} else {
	    holder = (Holder) convertView.getTag();
	}

	holder.txtUsername.setText(reply.getMember_name());
	// 解析内容
	holder.txtContent.setText(reply.getContent());
	// The two replaces rewrite the KK markers into a tag pair, e.g. "<KKabcKK>" becomes
	// "<KKabc</KK>" and then "<KK>abc</KK>".
	Spanned sp =
		Html.fromHtml(reply.getContent().replace("KK>", "</KK>").replace("<KK", "<KK>"), null, new CustomTagHandler());
	// insertGif receives only the plain text of the parsed HTML, with the tags dropped.
	holder.txtContent.insertGif(sp.toString());// 加载gif
	// Must run after insertGif, because it formats whatever text insertGif left in the view and
	// then replaces it.
	SpannableString spann = RichtextParse.formatContentNoClick(holder.txtContent.getText(), mContext);
	holder.txtContent.setText(spann);
	// Lets clickable spans in the formatted text respond to taps.
	holder.txtContent.setMovementMethod(LinkMovementMethod.getInstance());

	holder.txtTime.setText(reply.getCreate_time());

	// A null or empty avatar shows the default image. Values containing "http" are used as-is;
	// others get GL_ADDRESS prepended. The flags turn off memory cache and turn on file cache.
	if (reply.getAvatar() != null && !"".equals(reply.getAvatar())) {
	    if (reply.getAvatar().contains("http")) {
		mAQuery.id(holder.imgUserhead).image(reply.getAvatar(), false, true);
	    } else {
		mAQuery.id(holder.imgUserhead).image(HttpAddress.GL_ADDRESS + reply.getAvatar(), false, true);
	    }
	} else {
	    mAQuery.id(holder.imgUserhead).image(R.drawable.user_default_avator);
	}

	// A new listener is set on every bind, so a recycled row opens the item at its current
	// position, not the one it first showed.
	holder.imgReply.setOnClickListener(new android.view.View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		commentDocument_bean reply = (commentDocument_bean) getItem(position);
		Intent intent_discuss = new Intent(mContext, Document_discussAct.class);
		intent_discuss.putExtra("documents_id", reply.getDocuments_id());
		intent_discuss.putExtra("reply_id", reply.getReply_id());
		intent_discuss.putExtra("member_name", reply.getMember_name());
		mContext.startActivityForResult(intent_discuss, Document_Detail.DOC_PL_RQ_CODE);

	    }
	});

	// Every row gets the same bottom-edge background, whatever its position.
	convertView.setBackgroundResource(R.drawable.listview_item_bg_bottom);

	return convertView;
    }


    class Holder {
	ImageView imgUserhead;
	ImageView imgReply;
	TextView txtUsername;
	MyTextViewEx txtContent;
	TextView txtTime;
    }
}
