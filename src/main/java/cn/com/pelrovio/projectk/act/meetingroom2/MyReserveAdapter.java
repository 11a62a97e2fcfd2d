/*
 * Binds reservation entries to rows showing the room name, title, start and end. Each row has edit
 * and cancel ripple buttons, which are hidden when the entry's id is 0. Each button gets a
 * RippleCompleteListener holding its row position, and the listener acts only after the ripple
 * finishes. Edit opens CreateRoomActivity with the entry. Cancel shows a progress dialog and posts
 * a cancel request; on a success code the owning fragment's reload refetches the list. The list
 * comes from the fragment and is filled by it in place, so the rows change after
 * notifyDataSetChanged.
 */
package cn.com.pelrovio.projectk.act.meetingroom2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.meetingroom.CreateRoomActivity;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingDetail;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import com.andexert.library.RippleView;
import com.selnetor.meeting.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReserveAdapter extends BaseAdapter {
    /**
     * This is the fragment's own list object, so this adapter holds no copy of the data.
     */
    private List<MeetingDetail> meetingDetails;
    private MyReserveFragment mFragment;
    private Context mContext;

    public MyReserveAdapter(Context context, MyReserveFragment fragment, List<MeetingDetail> meetingDetails) {
        this.mContext = context;
        this.mFragment = fragment;
        this.meetingDetails = meetingDetails;
    }

    @Override
    public int getCount() {
        return meetingDetails.size();
    }

    @Override
    public MeetingDetail getItem(int position) {
        return meetingDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = LayoutInflater.from(mContext).inflate(R.layout.my_reserve_item, null);
        TextView txtRoomName = ViewHolderUtils.get(convertView, R.id.txt_roomname);
        RippleView txtEdit = ViewHolderUtils.get(convertView, R.id.txt_edit);
        RippleView txtCancel = ViewHolderUtils.get(convertView, R.id.txt_cancel);
        TextView txtTitle = ViewHolderUtils.get(convertView, R.id.txt_title);
        TextView txtDate = ViewHolderUtils.get(convertView, R.id.txt_startdate);
        TextView txtCreateDate = ViewHolderUtils.get(convertView, R.id.txt_create_date);

        MeetingDetail meetingDetail = getItem(position);
        txtRoomName.setText(meetingDetail.room_name);
        txtTitle.setText(meetingDetail.title);
        txtDate.setText(meetingDetail.start);
        // The view named for a create date is filled with the entry's end value.
        txtCreateDate.setText(meetingDetail.end);

        // Both visibilities are set in each branch because a recycled row may still carry the
        // other state. For example, a row reused for an id 0 entry must lose buttons that were
        // visible before.
        if (meetingDetail.id == 0) {
            txtEdit.setVisibility(View.INVISIBLE);
            txtCancel.setVisibility(View.INVISIBLE);
        } else {
            txtEdit.setVisibility(View.VISIBLE);
            txtCancel.setVisibility(View.VISIBLE);
        }

        // New listeners are bound on every getView call, so a recycled row acts on its current
        // position and not the one it was first built for.
        txtEdit.setOnRippleCompleteListener(new RippleCompleteListener(position));
        txtCancel.setOnRippleCompleteListener(new RippleCompleteListener(position));
        return convertView;
    }

    /**
     * 取消预约
     *
     * @param reserveId
     */
    private void cancel(int reserveId) {
        RequestParams params = new RequestParams();
        // Only the login token and the reservation id, sent as text, go in the POST body.
        params.addBodyParameter("token", Login_util.getInstance().getToken(mContext));
        params.addBodyParameter("room_reserve_id", String.valueOf(reserveId));
        BaseApplication.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, HttpAddress.MEETING_ROOM_CANCEL, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                // A failure only closes the progress dialog opened in onComplete; no message is
                // shown.
                ProgressDialogUtils.hideProgress();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                // The dialog is closed first, so it goes away even if the JSON fails to parse.
                ProgressDialogUtils.hideProgress();

                try {
                    JSONObject jsonResult = new JSONObject(info.result);
                    // A code of 0 means success. Any other code is passed as text to
                    // ShowServiceMessage, which shows the matching message.
                    if (jsonResult.getInt("code") == 0) {
                        Toast.makeText(mContext, R.string.cancel_success, Toast.LENGTH_LONG).show();
                        // reload does not read its argument; it shows the refresh spinner and
                        // fetches the list again.
                        mFragment.reload(null);
                    } else ShowServiceMessage.Show(mContext, jsonResult.getString("code"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    class RippleCompleteListener implements RippleView.OnRippleCompleteListener {
        private int position;

        public RippleCompleteListener(int position) {
            this.position = position;
        }

        @Override
        public void onComplete(RippleView rippleView) {
            // One listener class serves both buttons, so the clicked view's id picks the action.
            switch (rippleView.getId()) {
                case R.id.txt_edit:
                    Intent intent = new Intent(mContext, CreateRoomActivity.class);
                    // The entry travels as an intent extra, so MeetingDetail must be a type that
                    // putExtra accepts, such as Serializable or Parcelable.
                    intent.putExtra("meetingdetail", getItem(position));
                    mContext.startActivity(intent);
                    break;
                case R.id.txt_cancel:
                    // The progress dialog opens before the request, and both of cancel's callbacks
                    // close it.
                    ProgressDialogUtils.showProgress(mContext.getString(R.string.operating), mContext);
                    cancel(getItem(position).id);
                    break;
            }
        }
    }
}
