/*
 * Shows a paged, pull-to-refresh list of meetings fetched from the server, filtered by the query
 * type passed to the constructor. Pulling down reloads from offset 0 and pulling up appends the
 * next page. Each response is parsed into two parallel lists, listdatas and mListdatas, which must
 * stay index-aligned because the adapter, the click handlers and the delete path read both by the
 * same position. Row buttons either edit, revoke or delete the meeting (type 1) or open a feedback
 * dialog that posts a receipt. Any event posted on the shared bus triggers a reload.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.approvalprocess.ApprovalDialog;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnetor.meeting.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The framework recreates fragments through the no-argument constructor, so the type passed to the
 * other constructor is also kept in the saved state.
 */
@SuppressLint("ValidFragment")
public class MeetingListFragment extends Fragment implements View.OnClickListener {
    private final static String TAG = "MeetingListFragment";
    private final static boolean DEBUG = true;



    private View mainView;
    /**
     * Bound to the root view; used for widget lookups and as the issuer of every ajax request in
     * this class.
     */
    private AQuery mAq;
    private int type;                        //查询的类型			1.我创建的	 2.我参加的 	 3.我共享的
    private PullToRefreshListView mListView;
    private Adapter adapter;
    /**
     * One request code is shared by the create, edit and detail screens, so a RESULT_OK from any
     * of them reloads the list in onActivityResult.
     */
    private final int CREAT_MEETTING = 100;
    /**
     * Parallel to mListdatas: index i in both lists describes the same meeting, parsed from the
     * same JSON element into two bean types.
     */
    private List<MeetingListItemBean> listdatas = new ArrayList<MeetingListItemBean>();
    private List<MeetingListItemBean2> mListdatas = new ArrayList<MeetingListItemBean2>();
    /**
     * Used on recreation by the system; type then stays 0 until onCreateView reads it back from
     * the saved state.
     */
    public MeetingListFragment() {
    }
    public MeetingListFragment(int type) {
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.approvalprocess_apv_byme, null);
        mAq = new AQuery(mainView);
        // Registered here and unregistered in onDestroy; while registered, refresh() reloads the
        // list on every posted event.
        BusProvider.getInstance().register(this);
        // On recreation the no-argument constructor left type at 0, so the value stored by
        // onSaveInstanceState is read back before the title and the first query use it.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type");
        }
        // 1.我创建的 2.我参加的 3.我共享的
        if (type == 1) {
            mAq.id(R.id.title_text).text(R.string.create_meetings);
        } else if (type == 2) {
            mAq.id(R.id.title_text).text(R.string.join_meetings);
        } else if (type == 3) {
            mAq.id(R.id.title_text).text(R.string.share_meetings);
        }
        initWidget();
        return mainView;
    }

    private void initWidget() {
        mAq.id(R.id.to_menu).clicked(this);
        mAq.id(R.id.right_button).clicked(this);
        mAq.id(R.id.right_button).visibility(View.VISIBLE);
        // The list is taken from the inflated layout, so the layout must contain a
        // PullToRefreshListView with this id.
        mListView = (PullToRefreshListView) mAq.id(R.id.public_listview).getView();
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Stamps the pull header with the current date and time as the last-updated label
                // before reloading.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Offset 0 makes the callback clear both lists before adding the first page.
                initDatas(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // The next page starts after the rows already loaded; for example, after two pages
                // of 10 the request carries offset 20.
                initDatas(listdatas.size());
            }
        });
        adapter = new Adapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MeetingDetialAct.class);
                // The click position counts the pull-to-refresh header row, so one is subtracted
                // to index the data lists; both extras come from the same index of the two
                // parallel lists.
                intent.putExtra("meeting_id", adapter.getItem(position-1).getMeeting_id());
                intent.putExtra("meeting_item", mListdatas.get(position-1));
                startActivityForResult(intent, CREAT_MEETTING);
            }
        });
        // Starts the first load through the refresh listener, which in turn calls initDatas(0).
        mListView.setRefreshing();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", type);
    }


    /**
     * Requests one page of up to 10 meetings of the current type starting at offset; the callback
     * either replaces the lists (offset 0) or appends to them, then redraws the adapter.
     */
    private void initDatas(final int offset) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("source", "3");
        params.put("version", "21");
        params.put("type", type);
        params.put("offset", offset);
        params.put("per_page", 10);

        mAq.ajax(HttpAddress.MEETING_INDEX, params, String.class, new AjaxCallback<String>() {

            @Override
            public void callback(String url, String result, AjaxStatus status) {
                // Stops the refresh spinner first, so it ends on every outcome, including network
                // failure and parse errors.
                mListView.onRefreshComplete();
                // A null result means the request failed; the lists are left untouched and nothing
                // else runs.
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The clear happens before the response code is checked, so a first-page answer
                // with a nonzero code or unparsable JSON leaves the list empty.
                if (offset == 0) {
                    listdatas.clear();
                    mListdatas.clear();
                    adapter.notifyDataSetChanged();
                }
                // Strips any byte-order mark character, which JSONObject would otherwise reject as
                // the start of the text.
                String body = result.replace("\ufeff", "");
                try {
                    JSONObject jobjet = new JSONObject(body);
                    if (jobjet.getInt("code") == 0) {
                        Gson gson = new Gson();
                        // The same data array is parsed twice so both lists grow by the same
                        // number of entries and stay index-aligned.
                        List<MeetingListItemBean> listdata = gson.fromJson(jobjet.getString("data"), new TypeToken<List<MeetingListItemBean>>() {
                        }.getType());
                        List<MeetingListItemBean2> mListdata = gson.fromJson(jobjet.getString("data"), new TypeToken<List<MeetingListItemBean2>>() {
                        }.getType());
                        // An empty page shows the failure background when nothing is loaded at
                        // all, and only a short toast when earlier pages are already listed.
                        if (listdata == null || listdata.size() == 0) {
                            if (listdatas.size() == 0) {
                                mListView.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.falseload_text));
                            } else {
                                Toast.makeText(getActivity(), R.string.falseload_text, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            listdatas.addAll(listdata);
                            mListdatas.addAll(mListdata);
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        // A nonzero code is handed to ShowServiceMessage as a string to show the
                        // server's message.
                        ShowServiceMessage.Show(getActivity(), jobjet.getString("code"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The host activity must be a BaseFragActivity, or this cast throws.
            case R.id.to_menu:
                ((BaseFragActivity) getActivity()).showSlidmenuMenu();
                break;
            case R.id.right_button:
                newMeeting();
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView so the bus stops delivering to this
        // fragment.
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Uses the shared request code, so a successful create reloads the list in onActivityResult.
     */
    public void newMeeting() {
        Intent intent = new Intent(getActivity(), MeetingCreatNewAct.class);
        startActivityForResult(intent, CREAT_MEETTING);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The adapter is redrawn on every result, even a cancelled one; only RESULT_OK for the
        // shared request code also reloads from the server.
        adapter.notifyDataSetChanged();
        if (resultCode == getActivity().RESULT_OK) {
            if (requestCode == CREAT_MEETTING) {
                mListView.setRefreshing();
            }
        }
    }

    /**
     * Reads rows from listdatas and, at the same position, from mListdatas; getCount uses
     * listdatas, so both lists must have the same size.
     */
    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listdatas.size();
        }

        @Override
        public MeetingListItemBean getItem(int position) {
            return listdatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so nothing here relies on item ids.
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup arg2) {
            // Recycled row views are reused, so every widget state set below must be set
            // explicitly for each row or it carries over from an earlier row.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.meetingmanager_meettinglist_item, null);
            }
            MeetingListItemBean bean = getItem(position);
            // The second bean supplies the meeting type and is the object passed on to the network
            // meeting screen.
            MeetingListItemBean2 mBean = mListdatas.get(position);
            int meetType = mBean.getMeeting_type();
            final AQuery aq = new AQuery(view);
            aq.id(R.id.meeting_title).text(bean.getTitle());

            String date = "";
            // Timestamps are in seconds (they are multiplied by 1000 for Date), so spans over
            // 86400 seconds show both formatted times; for example, a span of 90000 seconds uses
            // the two-time form, while one of 3600 seconds shows date, weekday and an HH:mm -
            // HH:mm range.
            if (bean.getEnd_timetamp() - bean.getStart_timetamp() > 24 * 60 * 60) {
                date = DateTools.getFormatTime(bean.getStart_timetamp()) + "  " + DateTools.getFormatTime(bean.getEnd_timetamp());
            } else {
                Date startdate = new Date(bean.getStart_timetamp() * 1000L);
                Date enddate = new Date(bean.getEnd_timetamp() * 1000L);
                date += DateTools.getFormatDate(bean.getStart_timetamp() * 1000L);
                date += "  " + new SimpleDateFormat("E").format(startdate);
                date += "  " + new SimpleDateFormat("HH:mm").format(startdate) + " - " + new SimpleDateFormat("HH:mm").format(enddate);
            }
            aq.id(R.id.meeting_date).text(date);
            aq.id(R.id.meeting_participation_way).text(bean.getMeeting_type_name());
            aq.id(R.id.meeting_address).text(bean.getMeeting_address());
            aq.id(R.id.meeting_id).text(bean.getMeeting_code());
            StringBuilder joinPeoplsStr = new StringBuilder();
            // Member names are joined with the "、" separator and the trailing separator is
            // removed; with an empty member list nothing is deleted.
            if (bean.getMeeting_members_info() != null) {
                for (MeetingListItemBean.Members_info member : bean.getMeeting_members_info()) {
                    joinPeoplsStr.append(member.getMember_name() + "、");
                }
                if (joinPeoplsStr.length() != 0) {
                    joinPeoplsStr.deleteCharAt(joinPeoplsStr.length() - 1);
                }
                aq.id(R.id.meeting_participation_people).text(joinPeoplsStr.toString());
            }
            // Only meeting type 3 shows the join button, and its click handler is rebound on each
            // call because row views are recycled.
            if(meetType == 3){
                aq.id(R.id.join_netWorkMeet).visibility(View.VISIBLE);
                toNetworkMeet(aq,mBean);
            }else{
                aq.id(R.id.join_netWorkMeet).visibility(View.GONE);
            }
            // Receipt status 0 shows the action buttons only while the meeting status is 0; any
            // other receipt status shows the colored status label with its name instead.
            if (bean.getReceipt_status() == 0) {
                if (bean.getStatus() == 0) {
                    aq.id(R.id.wrap_meeting_feedback_statue).visibility(View.GONE);
                    aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.VISIBLE);
                } else {
                    aq.id(R.id.wrap_meeting_feedback_statue).visibility(View.GONE);
                    aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.GONE);
                }
            } else {
                aq.id(R.id.wrap_meeting_feedback_statue).visibility(View.VISIBLE);
                aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.GONE);
                if (bean.getReceipt_status() == 1) {
                    aq.id(R.id.txt_meeting_feedback).textColorId(R.color.centry_green);
                } else if (bean.getReceipt_status() == 2) {
                    aq.id(R.id.txt_meeting_feedback).textColorId(R.color.red_1);
                } else if (bean.getReceipt_status() == 3) {
                    aq.id(R.id.txt_meeting_feedback).textColorId(R.color.light_blue);
                }
                aq.id(R.id.txt_meeting_feedback).text(bean.getReceipt_status_name());
            }
            // For type 1 the same three buttons are relabeled delete, revoke and edit, overriding
            // the receipt-based visibility set above.
            if (type == 1) {
                aq.id(R.id.wrap_meeting_feedback_statue).visibility(View.GONE);
                aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.VISIBLE);
                aq.id(R.id.nojoin).text(R.string.delete);
                aq.id(R.id.undetermined).text(R.string.revoke);
                aq.id(R.id.join).text(R.string.edit);
                // Status 0 shows all three actions; the revoke and edit buttons are hidden through
                // their parent containers, not the buttons themselves.
                if (bean.getStatus() == 0) {
                    aq.id(R.id.nojoin).visibility(View.VISIBLE);
                    ((View) aq.id(R.id.undetermined).getView().getParent()).setVisibility(View.VISIBLE);
                    ((View) aq.id(R.id.join).getView().getParent()).setVisibility(View.VISIBLE);
                } else if (bean.getStatus() == 1) {
                    // Status 1 hides the whole action row.
                    aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.GONE);
                } else if (bean.getStatus() == 2) {
                    // Status 2 leaves only delete and also hides the network meeting button.
                    aq.id(R.id.nojoin).visibility(View.VISIBLE);
                    ((View) aq.id(R.id.undetermined).getView().getParent()).setVisibility(View.GONE);
                    ((View) aq.id(R.id.join).getView().getParent()).setVisibility(View.GONE);
                    aq.id(R.id.join_netWorkMeet).visibility(View.GONE);
                } else {
                    // Any other status, such as -1 set locally after a revoke, leaves only delete.
                    aq.id(R.id.nojoin).visibility(View.VISIBLE);
                    ((View) aq.id(R.id.undetermined).getView().getParent()).setVisibility(View.GONE);
                    ((View) aq.id(R.id.join).getView().getParent()).setVisibility(View.GONE);
                }

            } else if (type == 3) {
                // Type 3 shows neither the feedback label nor the actions.
                aq.id(R.id.wrap_meeting_feedback_statue).visibility(View.GONE);
                aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.GONE);
            }
            // Branches are tried in order, and in the second condition && binds tighter than ||,
            // so status 1 alone selects it. For example, status -1 with a start still in the
            // future fails the first three tests and falls to the last branch.
            if ((bean.getStart_timetamp() * 1000L - System.currentTimeMillis()) > 0 && bean.getStatus() == 0) {
                aq.id(R.id.meeting_status).text(R.string.meeting_list_txt1);
                aq.id(R.id.meeting_status).backgroundColorId(R.color.light_blue);
            } else if ((bean.getStart_timetamp() * 1000L - System.currentTimeMillis()) <= 0 && (bean.getEnd_timetamp() * 1000L - System.currentTimeMillis()) > 0 || bean.getStatus() == 1) {
                aq.id(R.id.meeting_status).text(R.string.meeting_list_txt2);
                aq.id(R.id.meeting_status).backgroundColorId(R.color.orange);
            } else if ((bean.getEnd_timetamp() * 1000L - System.currentTimeMillis()) < 0 || bean.getStatus() == 2) {
                aq.id(R.id.meeting_status).text(R.string.meeting_list_txt3);
                aq.id(R.id.meeting_status).backgroundColorId(R.color.centry_green);
                // Ended meetings, or status 2, also hide the network meeting button even when
                // meeting type 3 showed it.
                aq.id(R.id.join_netWorkMeet).visibility(View.GONE);
            } else {
                // Reached when the meeting has not started, ended or run and its status is neither
                // 0, 1 nor 2.
                aq.id(R.id.meeting_status).text(R.string.meeting_list_txt4);
                aq.id(R.id.meeting_status).backgroundColorId(R.color.red_1);
            }
            // Handlers capture the row position at bind time; type 1 opens the editor for that
            // meeting, other types send receipt type 1 with the join label.
            aq.id(R.id.join).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (type == 1) {
                        Intent intent = new Intent(getActivity(), MeetingCreatNewAct.class);
                        intent.putExtra("meeting_id", listdatas.get(position).getMeeting_id());
                        startActivityForResult(intent, CREAT_MEETTING);
                    } else {
                        feedbackOperate(position, getString(R.string.join), 1);
                    }
                }
            });
            // Type 1 revokes the meeting; other types send receipt type 3.
            aq.id(R.id.undetermined).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (type == 1) {
                        revokeMeetting(position);
                    } else {
                        feedbackOperate(position, getString(R.string.undetermined), 3);
                    }
                }
            });
            // Type 1 deletes the meeting; other types send receipt type 2.
            aq.id(R.id.nojoin).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (type == 1) {
                        deleteMeetting(position);
                    } else {
                        feedbackOperate(position, getString(R.string.nojoin), 2);
                    }
                }
            });

            return view;
        }
    }


    /**
     * Asks the server to cancel the meeting and, on success, marks the bean captured at call time
     * with status -1 instead of reloading.
     */
    private void revokeMeetting(final int position) {
        final MeetingListItemBean bean = listdatas.get(position); // rows may move before the answer
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("source", "3");
        params.put("version", "21");
        params.put("meeting_id", listdatas.get(position).getMeeting_id());
        ProgressDialogUtils.showProgress(getString(R.string.operating), getActivity());
        mAq.ajax(HttpAddress.MEETING_CANCEL_DO, params, String.class, new AjaxCallback<String>() {

            @Override
            public void callback(String url, String result, AjaxStatus status) {
                // The progress dialog shown before the request is hidden first, on every outcome.
                ProgressDialogUtils.hideProgress();
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
                    return;
                }
                String body = result.replace("\ufeff", "");
                try {
                    JSONObject jobjet = new JSONObject(body);
                    if (jobjet.getInt("code") == 0) {
                        // Status -1 matches none of the type 1 status checks in getView, so the
                        // row then shows only the delete action.
                        bean.setStatus(-1);
                        Toast.makeText(getActivity(), R.string.operate_success, Toast.LENGTH_SHORT).show();
                        adapter.notifyDataSetChanged();
                    } else {
                        ShowServiceMessage.Show(getActivity(), jobjet.getString("code"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Deletes the meeting on the server, then removes the row that was at the position when the
     * request was sent.
     */
    private void deleteMeetting(final int position) {
        final MeetingListItemBean bean = listdatas.get(position); // rows may move before the answer
        // The second-list entry is captured at the same position so both lists lose the matching
        // element.
        final MeetingListItemBean2 bean2 = mListdatas.get(position);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("source", "3");
        params.put("version", "21");
        params.put("meeting_id", listdatas.get(position).getMeeting_id());
        ProgressDialogUtils.showProgress(getString(R.string.operating), getActivity());
        mAq.ajax(HttpAddress.MEETING_DELETE_DO, params, String.class, new AjaxCallback<String>() {

            @Override
            public void callback(String url, String result, AjaxStatus status) {
                // Hidden before any result handling, so a failed request still closes the dialog.
                ProgressDialogUtils.hideProgress();
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
                    return;
                }
                String body = result.replace("\ufeff", "");
                try {
                    JSONObject jobjet = new JSONObject(body);
                    if (jobjet.getInt("code") == 0) {
                        Toast.makeText(getActivity(), R.string.operate_success, Toast.LENGTH_SHORT).show();
                        // Removes the row's entries from both lists, keeping them parallel.
                        listdatas.remove(bean);
                        mListdatas.remove(bean2);
                        adapter.notifyDataSetChanged();
                    } else {
                        ShowServiceMessage.Show(getActivity(), jobjet.getString("code"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 会议操作
     *
     * @param position    操作的Item
     * @param content     定约意见
     * @param receiptType 1 = 参见 2 = 缺席 3 = 待 定
     * @param title       反馈状态名称
     */
    private void receiptDo(final int position, String content, final int receiptType, final String title) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("source", "3");
        params.put("version", "21");
        // The row is looked up by position again when the answer arrives, so the callback updates
        // whatever row then sits at that index.
        params.put("receipt_id", listdatas.get(position).getReceipt_id());
        params.put("status", receiptType);
        params.put("content", content);
        ProgressDialogUtils.showProgress(getString(R.string.operating), getActivity());
        mAq.ajax(HttpAddress.MEETING_INVITE_DO, params, String.class, new AjaxCallback<String>() {

            @Override
            public void callback(String url, String result, AjaxStatus status) {
                ProgressDialogUtils.hideProgress();
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
                    return;
                }
                String body = result.replace("\ufeff", "");
                try {
                    JSONObject jobjet = new JSONObject(body);
                    if (jobjet.getInt("code") == 0) {
                        // The local row gets the new status name and code, which getView then
                        // shows as the colored feedback label without a reload.
                        listdatas.get(position).setReceipt_status_name(title);
                        listdatas.get(position).setReceipt_status(receiptType);
                        adapter.notifyDataSetChanged();
                    } else {
                        ShowServiceMessage.Show(getActivity(), jobjet.getString("code"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Opens an input dialog titled with the chosen action; confirming passes the typed text,
     * together with the position, receipt type and title, to receiptDo.
     */
    private void feedbackOperate(final int position, final String title, final int feedbackType) {
        ApprovalDialog dialog = new ApprovalDialog(getActivity(), false);
        dialog.setConfirmCallBack(new ApprovalDialog.ConfirmCallBack() {

            @Override
            public void clickdo(String content) {
                receiptDo(position, content, feedbackType, title);
            }
        });
        // The hint and title are applied after show().
        dialog.show();
        dialog.mEditText.setHint(R.string.meeting_edit_hint_1);
        dialog.setTitle(title);
    }
    /**
     * Binds the row's join button to open the network meeting screen with the second-list bean for
     * that row.
     */
    private void toNetworkMeet(final AQuery aq,final MeetingListItemBean2 bean){
        aq.id(R.id.join_netWorkMeet).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),NetworkMeetingActivity.class);
                intent.putExtra("meeting",bean);
                startActivity(intent);
            }
        });

    }

    /**
     * Otto delivers posted events to handlers for their supertypes, so an Object parameter makes
     * every event on this bus reload the list.
     */
    @Subscribe
    public void refresh(Object object) {
        mListView.setRefreshing();
    }

    /**
     * Logs at info level only while DEBUG is true.
     */
    void debug(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }
}
