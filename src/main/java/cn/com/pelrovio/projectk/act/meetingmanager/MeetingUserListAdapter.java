/*
 * Shows a meeting's participants in a list, one row per MeetingInfo. Each row's label, unread
 * badge and voice icon come from the user's own fields and from the shared RtmpClient singleton.
 * Unread counts are looked up in the client's mUnReadNumber map by user id, and the organizer and
 * shower are tagged by comparing ids with the client's current meeting info. The adapter keeps the
 * caller's list itself, so addItem and removeItem change that list, and the list view refreshes
 * only after notifyDataSetChanged. Tapping a voice icon asks the client to mute that user, but
 * only when the local member is the meeting's admin.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.pubv.circleimageview.CircleImageView;
import cn.com.pelrovio.projectk.rmtp.RtmpClient;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import com.selnetor.meeting.R;

import java.util.ArrayList;

public class MeetingUserListAdapter extends BaseAdapter {
    private ArrayList<MeetingInfo> mUsers;
    private Context mContext;
    private RtmpClient mRtmpClient;

    public MeetingUserListAdapter(ArrayList<MeetingInfo> users, Context c) {
        try {
            mUsers = users;
            mContext = c;
            mRtmpClient = RtmpClient.getInstance();
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public MeetingInfo getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id belongs to whatever row sits at that index
        // after addItem or removeItem.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, and a reused convertView still holds the previous user's values, so
        // every widget below is set on every call, including hiding the badge.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.meeting_chat_list_item, null);
        }

        CircleImageView imgHeader = ViewHolderUtils.get(convertView, R.id
                .img_user_header);
        ImageView imgVoice = ViewHolderUtils.get(convertView, R.id.img_ic_voice);
        TextView txtUnRead = ViewHolderUtils.get(convertView, R.id.txt_unread_number);
        TextView txtUsername = ViewHolderUtils.get(convertView, R.id.txt_username);

        MeetingInfo user   = getItem(position);

        // The map may have no entry for this user; null and 0 both hide the badge, while a count
        // of 3 shows "3".
        Integer number = mRtmpClient.mUnReadNumber.get(user.mUserId);
        if(number == null || number == 0) {
            txtUnRead.setText("0");
            txtUnRead.setVisibility(View.GONE);
        } else {
            txtUnRead.setText(number.toString());
            txtUnRead.setVisibility(View.VISIBLE);
        }

        StringBuffer userNameSB = new StringBuffer();
        // A null or empty pet name falls back to mUsername. The admin check comes before the
        // shower check, so a user who is both gets only the organizer suffix, e.g. "li (" +
        // organizer text + ")".
        if(user.mUserpetname == null || user.mUserpetname.length() == 0) {
            if (user.mUserId.equals(mRtmpClient.getMeetingInfo().mAdmin)) {
                userNameSB.append(user.mUsername);
                userNameSB.append(" (");
                userNameSB.append(mContext.getString(R.string.organizer));
                userNameSB.append(")");
            } else if(user.mUserId.equals(mRtmpClient.getMeetingInfo().mShowId)){
                userNameSB.append(user.mUsername);
                userNameSB.append(" (");
                userNameSB.append(mContext.getString(R.string.shower));
                userNameSB.append(")");
            } else {
                userNameSB.append(user.mUsername);
            }
        } else {
            if(mRtmpClient.getMeetingInfo().mAdmin.equals(user.mUserId)) {
                userNameSB.append(user.mUserpetname);
                userNameSB.append(" (");
                userNameSB.append(mContext.getString(R.string.organizer));
                userNameSB.append(")");
            } else if(mRtmpClient.getMeetingInfo().mShowId.equals(user.mUserId)){
                userNameSB.append(user.mUserpetname);
                userNameSB.append(" (");
                userNameSB.append(mContext.getString(R.string.shower));
                userNameSB.append(")");
            } else {
                userNameSB.append(user.mUserpetname);
            }
        }

        txtUsername.setText(userNameSB.toString());

        // If reading the flag or setting the on icon throws, the row shows the off icon.
        try {
            if (user.mUserAudioing) {
                imgVoice.setImageResource(R.drawable.notice_on);
            } else {
                imgVoice.setImageResource(R.drawable.notice_off);
            }
        } catch(Exception e) {
            imgVoice.setImageResource(R.drawable.notice_off);
        }

        // A new listener is built on each bind so that it captures this row's user; a recycled
        // view never mutes its previous occupant.
        imgVoice.setOnClickListener(new ClickListener(user));
        return convertView;
    }

    public void removeItem(MeetingInfo user) {
        // remove(Object) matches by equals and drops only the first match.
        if(mUsers.contains(user)) {
            mUsers.remove(user);
        }
    }

    public void addItem(MeetingInfo user) {
        mUsers.add(user);
    }

    class ClickListener implements View.OnClickListener {
        MeetingInfo user;
        ClickListener(MeetingInfo user) {
            this.user = user;
        }
        @Override
        public void onClick(View v) {
            // Only the meeting admin may mute others; for anyone else the tap does nothing.
            if(GlobalVar.UserInfo.member_id.equals(mRtmpClient.getMeetingInfo().mAdmin)) {
                mRtmpClient.muteSomeBody(user);
            }
        }
    }
}
