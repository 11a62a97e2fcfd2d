/*
 * Shows the signed-in user's reservations in a pull-to-refresh list. onCreateView wires the
 * adapter and a loading view, then starts the first load. loadData posts the token and, on
 * success, replaces the contents of mMeetingDetails in place before notifying the adapter. reload
 * is called by the adapter after a cancel and is also an Otto subscriber; the fragment is on the
 * bus from onAttach to onDetach. Tapping a row opens the room detail screen for that reservation's
 * room and start time.
 */
package cn.com.pelrovio.projectk.act.meetingroom2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingDetail;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.selnetor.meeting.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReserveFragment extends Fragment {
    private View mRootView;
    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private HttpUtils mHttpUtils;
    /**
     * Created once and handed to the adapter. loadData clears and refills this same list, so the
     * adapter never needs a new one.
     */
    private List<MeetingDetail> mMeetingDetails = new ArrayList<>();
    private MyReserveAdapter mAdapter;
    private String tag = "MyReserveFragment";
    private View mLoadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.all_meeting_room_layout, container, false);
        // Order matters: initVariable creates mAdapter, and initView finds mListView and
        // mLoadingView, before initData uses them.
        initVariable();
        initView();
        initData();
        intListener();
        return mRootView;
    }

    /**
     * 列表下拉刷新和item点击事件
     */

    private void intListener() {
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
    }


    private void initView() {
        mListView = (ListView) mRootView.findViewById(R.id.listview);
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.refreshview);
        // Inflated against the root only for its layout params and not attached here; initData
        // adds it to the hierarchy.
        mLoadingView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_loading_view, (ViewGroup) mRootView, false);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.sky_background_dark);
    }

    private void initVariable() {
        mAdapter = new MyReserveAdapter(getActivity(), this, mMeetingDetails);
        mHttpUtils = BaseApplication.getInstance().getHttpUtils();
    }

    private void initData() {
        mListView.setAdapter(mAdapter);
        ((ViewGroup) mListView.getParent().getParent()).addView(mLoadingView);
        mListView.setEmptyView(mLoadingView);
        loadData();
    }

    private void loadData() {
        RequestParams params = new RequestParams();
        // The body carries only the login token; the server picks the reservations from it.
        params.addBodyParameter("token", Login_util.getInstance().getToken(getActivity()));
        mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.MEETING_MY, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                if (getActivity() == null) return; // the screen was left meanwhile
                // A failure stops the refresh spinner and shows a connection error, and the list
                // keeps its current rows.
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                if (getActivity() == null) return; // the screen was left meanwhile
                mListView.setEmptyView(null); // loaded: an empty list no longer shows "loading"
                mLoadingView.setVisibility(View.GONE);
                // The spinner stays for one more second after a successful response before it
                // hides.
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
                // A status other than 200 shows a connection error and leaves the list untouched.
                if (info.statusCode != 200)
                    Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_LONG).show();
                else {
                    try {
                        JSONObject resultJson = new JSONObject(info.result);
                        if (resultJson.getInt("code") == 0) {
                            List<MeetingDetail> meetingDetails = MeetingDetail.json2List(resultJson.getString("data"));
                            // A null parse result keeps the old entries, while an empty list
                            // clears them; the adapter is notified in both cases.
                            if (meetingDetails != null) {
                                mMeetingDetails.clear();
                                mMeetingDetails.addAll(meetingDetails);
                            }
                            mAdapter.notifyDataSetChanged();
                        } else
                            ShowServiceMessage.Show(getActivity(), resultJson.getString("code")); // 根据code返回相应的错误信息

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 刷新页面：取消预约成功后及收到事件总线通知时刷新
     */
    @Subscribe
    public void reload(Object obj) {
        // A call from the adapter or the bus does not come from a pull gesture, so the spinner is
        // turned on here by hand.
        mSwipeRefreshLayout.setRefreshing(true);
        loadData();
    }

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // The detail screen opens after 100 ms, and the entry is read from mMeetingDetails
            // only when the delayed task runs.
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getActivity(), MeetingRoomDetailActivity.class);
                    intent.putExtra("meeting_room_id", String.valueOf(mMeetingDetails.get(position).meeting_room_id));
                    intent.putExtra("meeting_room", mMeetingDetails.get(position).room_name);
                    // Passes the reservation's start time so the detail screen can scroll to that
                    // time.
                    intent.putExtra("scroll_to_millis", mMeetingDetails.get(position).start_time);
                    startActivity(intent);
                }
            }, 100);
        }
    };
    SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull gesture already shows the spinner, so only the fetch is needed here.
            loadData();
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the register call in onAttach, so the bus stops calling reload once the
        // fragment has left its activity.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        BusProvider.getInstance().register(this);
    }
}
