/*
 * Shows a paged list of tasks fetched from the server in a pull-to-refresh list, and lets the user
 * act on a still-open task by long-pressing it. onCreateView builds the view, lets the subclass
 * attach its adapter, then starts a refresh. The pull listeners call getDatas, whose callback
 * fills the shared listDatas and advances offset. A long press on a task with status 0 opens
 * either a completion dialog or a remind-or-extend choice, depending on tab. These lead to
 * Complete, Remind or Delay, which post to the server and update the matching list entry on
 * success. position and endTime carry state from the long press to the later dialog and picker
 * callbacks.
 */
package cn.com.pelrovio.projectk.act.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.clocking.DateTimePicker;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.approvalprocess.ApprovalDialog;
import cn.com.pelrovio.projectk.approvalprocess.ApprovalDialog.ConfirmCallBack;
import cn.com.pelrovio.projectk.domain.TaskBean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.example.androidwidgetlibrary.dialog.M_Dialog.M_DialogClick;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.selnetor.meeting.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only constructor takes arguments, so the lint check that asks fragments for a no-argument
 * constructor is suppressed.
 */
@SuppressLint("ValidFragment")
public abstract class TaskFrg extends Fragment {
    PullToRefreshListView             mListview;
    /**
     * Paging cursor sent to the server: 0 asks for the first page, and each non-empty load adds
     * page_size, so after two loads it is 30.
     */
    private int                       offset      = 0;
    /**
     * Only used to advance offset; no page size is sent in the request.
     */
    private final int page_size    = 15;

    AQuery            aq;
    TextView          title_text;
    BaseAdapter       adapter;
    /**
     * Items behind the adapter; an index here is one less than the list view position. This class
     * never assigns it, so setAdapter has to set it before the first response arrives.
     */
    ArrayList<TaskBean> listDatas;
    
    M_Dialog chooseDialog;

    /**
     * 0 makes a long press offer completion and 1 offers remind or extend; with any other value a
     * long press does nothing.
     */
    private int       tab;
    private String    title;
    /**
     * List kind sent as the type parameter; only kind 5 reloads after a new task is created.
     */
    int         type;

    public TaskFrg( int tab, String title, int type) {
        super();
        this.tab = tab;
        this.title = title;
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.taskfrg, null);
        initView(v);
        // setAdapter runs before setRefreshing so that adapter and listDatas exist by the time the
        // first load's callback uses them.
        setAdapter(mListview);
        // Puts the list into its refreshing state, which reaches the pull-down listener and so
        // loads the first page with offset 0.
        mListview.setRefreshing();
        return v;
    }

    public void initView(View view) {
        aq = new AQuery(view);
        // Casts the host to TaskAct, so any other host activity throws on click.
        aq.id(R.id.public_back_homepage).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((TaskAct) getActivity()).showSlidmenuMenu();
            }
        });
        title_text = aq.id(R.id.main_settext).getTextView();
        title_text.setText(title);
        mListview = (PullToRefreshListView) aq.id(R.id.task_listview).getView();
        mListview.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // A pull-down reloads from the start: the callback sees offset 0 and clears the
                // old items before adding the new page.
                offset = 0;
                getDatas(type);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-up keeps offset, so it requests the page after the items already shown.
                getDatas(type);
            }
        });
        mListview.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            	// Position 0 of the refreshable ListView is the library's header, so the item at
            	// arg2 sits at listDatas index arg2 - 1. Only tasks with status 0 react; Complete
            	// sets 1.
            	if(listDatas.get(arg2 - 1).getStatus() == 0){
                	// Stores the raw list position, not the index; the picker callback subtracts
                	// one before calling Delay.
                	position = arg2;
                	// The current deadline becomes the picker's default and the bound that an
                	// extension must exceed.
                	endTime = new DateTime(listDatas.get(arg2 - 1).getEnd_datetime()) ;
                	mDateTimePickerForSetTime.setmDefaultDate(endTime);
                	if(tab == 0){
                    	getCompleteDialog(arg2 - 1);
                	}else if(tab == 1){
                    	ChooseDialog(arg2 - 1);
                	}
            	}
            
            	// Returning false leaves the long click unconsumed.
            	return false;
            }
        });
        // Created after the long-press listener is registered, but only used from it, so it exists
        // before any press can reach it.
        mDateTimePickerForSetTime = new DateTimePicker(getActivity(),getResources().getString(R.string.taks_deadline_extended),mPositivelistener,1);
        aq.id(R.id.public_new).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), Task_newAct.class);
                // Request code 100 is not checked in onActivityResult; only the result code and
                // type decide whether to reload.
                startActivityForResult(intent, 100);
            }
        });
    }
    int position = 0 ;
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		getActivity();
		// Only the type 5 list reloads after a successful return; other kinds keep their current
		// items.
		if (resultCode == Activity.RESULT_OK && type == 5) {
			mListview.setRefreshing();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    /**
     * Confirming the dialog passes the typed text to Complete as feedback for the task at adapter
     * index position.
     */
    public void getCompleteDialog(final int position) {
		ApprovalDialog dialog = new ApprovalDialog(getActivity(), true);
		dialog.setConfirmCallBack( new  ConfirmCallBack() {
			
			@Override
			public void clickdo(String content) {
				Complete(position,content);				
			}
		});
		dialog.show();
		dialog.setTitle(getString(R.string.set_task_complete));		
	}
    
    
    /**
     * One dialog holds both actions: the OK button sends a reminder and the cancel button opens
     * the deadline picker. position is an adapter index.
     */
    public void ChooseDialog(final int position){
    	chooseDialog = new M_Dialog(getActivity());
    	chooseDialog.setTitle(R.string.prompt);
    	chooseDialog.setMessage(R.string.choose);
    	chooseDialog.setOK(R.string.remind, new M_DialogClick() {
			
			@Override
			public void click(Dialog dialog, View v) {
				chooseDialog.dismiss();
				Remind(position);
				// Remind's callback stops this spinner whether the request succeeds or fails.
				ProgressBar_util.startProgressDialog(getActivity());
			}
		});
    	chooseDialog.setCancel(R.string.extension, new M_DialogClick() {
			
			@Override
			public void click(Dialog dialog, View v) {
				chooseDialog.dismiss();			
				// The picker's confirm goes to mPositivelistener, which reads the position and
				// endTime set by the long press.
				mDateTimePickerForSetTime.show(getActivity().getSupportFragmentManager()
		                .beginTransaction(), "picker");
			}
		});
    	chooseDialog.show();
    }
    
    private DateTime mSetDateTime ;
    /**
     * This is a date4j pattern in which hh is the 24-hour hour, so 6:05 PM is written as 18:05.
     * The same string is sent to the server.
     */
    private static final String DATETIME_FORMAT = "YYYY-MM-DD hh:mm" ;
    DateTime endTime; 
    private DateTimePicker mDateTimePickerForSetTime;
    DateTimePicker.OnPositiveButtonClickListener mPositivelistener = new DateTimePicker.OnPositiveButtonClickListener() {

        @Override
        public void onStartDatePositiveClick(DatePicker view, TimePicker timer) {
            int year = view.getYear() ;
            // DatePicker months run 0 to 11 while date4j uses 1 to 12, so March arrives as 2 and
            // is stored as 3.
            int month = view.getMonth() +1 ;
            int day = view.getDayOfMonth() ;
    		int hour = timer.getCurrentHour() ;
    		int minute = timer.getCurrentMinute();
    		// Seconds and nanoseconds are zeroed because the format keeps only minutes.
    		mSetDateTime = new DateTime(year, month, day, hour, minute, 0, 0);
            mSetDateTime.format(DATETIME_FORMAT, Locale.getDefault());
            System.out.println("延长至："+mSetDateTime.toString());
            System.out.println("原来的完成时间"+endTime.toString());
            // The picked time is compared after a format-and-parse round trip. Suppose the current
            // deadline is 18:00: a pick of 17:30 or 18:00 on the same day is rejected with a
            // toast, while 18:01 goes on to Delay.
            if (endTime.compareTo(new DateTime(mSetDateTime.format(DATETIME_FORMAT, Locale.getDefault()))) >= 0) {
    			Toast.makeText(getActivity(),getResources().getString(R.string.delaytime_notearlier_equal_completiontime) , Toast.LENGTH_LONG).show();             
    		} else {
    			// position holds the raw list position, so position-1 is the adapter index.
    			// Delay's callback stops this spinner.
    			Delay(position-1,mSetDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
    			ProgressBar_util.startProgressDialog(getActivity());
    		}
        }

        @Override
        public void onEndDatePositiveClick(DatePicker view, TimePicker timer) {
        }
    };

    /**
     * Must attach an adapter to the list and assign both adapter and listDatas; onCreateView calls
     * it before the first refresh.
     */
    public abstract void setAdapter(PullToRefreshListView listview);
    
    /**
     * Requests one page of tasks of the given type starting at offset, with group_id sent empty.
     * The callback either replaces the list when offset is 0 or appends to it.
     */
    public void getDatas(int type) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("offset", offset);
        params.put("group_id", "");
        params.put("type", type);
        System.out.println("type:"+type);
        aq.ajax(HttpAddress.TASKINDEX, params, String.class, new AjaxCallback<String>() {

            @Override
            public void callback(String url, String result, AjaxStatus status) {
                // The refresh state is ended first and both pull directions are re-enabled, so a
                // failed load never leaves the spinner running. The empty-list case below narrows
                // the mode again.
                mListview.setMode(Mode.BOTH);
                mListview.onRefreshComplete();
                // A null result is treated as a connection failure and shown with the list's
                // failure background.
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
                    mListview.setFailureLoadBg(R.drawable.pub_connectfailed, getString(R.string.newwork_request_failed));
                } else {
                    Log.e("========Task========", result);
                    try {
                        JSONObject object = null;
                        // If the body does not parse, it is parsed again without its first
                        // character. A second failure reaches the JSONException handler and leaves
                        // the list unchanged.
                        try {
                            object = new JSONObject(result);
                        } catch (Exception e) {
                            object = new JSONObject(result.substring(1));
                        }
                        // Code 0 is success; any other code is passed as a string to
                        // ShowServiceMessage.
                        if (object.getInt("code") == 0) {
                            mListview.setVisibility(View.VISIBLE);
                            JSONArray json_data = object.getJSONArray("data");
                            // An empty page only shows a toast; the clearing and offset steps
                            // below still run.
                            if(json_data.length()==0){
                            	Toast.makeText(getActivity(), getString(R.string.no_more_data_to_), Toast.LENGTH_SHORT).show();

                            }
                            if (offset == 0) {
                                listDatas.clear();
                            }
                            for (int i = 0; i < json_data.length(); i++) {
                                // getTaskBean returns a bean even when parsing stopped partway, so
                                // a malformed item is still added.
                                listDatas.add(getTaskBean(json_data.getJSONObject(i)));
                            }
                            // When nothing has loaded at all, pull-up is turned off and the empty
                            // background is shown. Otherwise offset moves on to the next page, for
                            // example from 0 to 15 after the first load.
                            if (listDatas.size() == 0) {
                                mListview.setMode(Mode.PULL_FROM_START);
                                mListview.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.no_more_data));
                            } else {
                                offset += page_size;
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            ShowServiceMessage.Show(getActivity(), object.getString("code"));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    } 
                }
            }
        });
    }

    /**
     * Copies the fields in order. The first missing or mistyped field throws, and since the catch
     * only logs, every field after it keeps the bean's default.
     */
    public TaskBean getTaskBean(JSONObject jsonobject) {
        TaskBean task = new TaskBean();
        try {
            task.setCompany_id(jsonobject.getLong("company_id"));
            task.setComplete_datetime(jsonobject.getString("complete_datetime"));
            // An unfinished task has no completion time (null), read as 0.
            task.setComplete_time(jsonobject.optLong("complete_time"));
            task.setCreate_time(jsonobject.getLong("create_time"));
            task.setEnd_datetime(jsonobject.getString("end_datetime"));
            task.setEnd_time(jsonobject.getLong("end_time"));
            task.setGroup_id(jsonobject.getLong("group_id"));
            task.setMember_id(jsonobject.getLong("member_id"));
            task.setMember_name(jsonobject.getString("member_name"));
            task.setStart_datetime(jsonobject.getString("start_datetime"));
            task.setStart_time(jsonobject.getLong("start_time"));
            task.setStatus(jsonobject.getInt("status"));
            task.setSubject(jsonobject.getString("subject"));
            task.setTask_id(jsonobject.getLong("task_id"));
            task.setTo_member_id(jsonobject.getLong("to_member_id"));
            task.setTo_member_name(jsonobject.getString("to_member_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * Sends the new deadline string for the task at adapter index position. On code 0 the local
     * item takes the same string, so the list shows it without reloading and the next extension
     * must be later than it.
     */
    public void Delay(final int position,final String end_time) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("task_id", listDatas.get(position).getTask_id());
        params.put("end_time",end_time);
        System.out.println("task_id:"+listDatas.get(position).getTask_id());
        System.out.println("end_time"+end_time);
        aq.ajax(HttpAddress.DELAY, params, String.class, new AjaxCallback<String>() {

            @Override
            public void callback(String url, String result, AjaxStatus status) {
            	// Stops the spinner started by the picker confirm before handling the result, so
            	// it also closes on failure.
            	ProgressBar_util.stopProgressDialog();
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
                    mListview.setFailureLoadBg(R.drawable.pub_connectfailed, getString(R.string.network_request_failed));
                } else {
                    Log.e("========DELAY========", result);
                    try {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(result);
                        } catch (Exception e) {
                            object = new JSONObject(result.substring(1));
                        }
                        if (object.getInt("code") == 0) {
                            
                            Toast.makeText(getActivity(), R.string.delaysuccess, Toast.LENGTH_SHORT).show();
                            listDatas.get(position).setEnd_datetime(end_time);
                            adapter.notifyDataSetChanged();
                        } else {
                            ShowServiceMessage.Show(getActivity(), object.getString("code"));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    } 
                }
            }
        });
    }


    /**
     * Asks the server to send a reminder for the task at adapter index position; the local list
     * does not change on success.
     */
    public void Remind(final int position) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("task_id", listDatas.get(position).getTask_id());
        aq.ajax(HttpAddress.SEND_TIP, params, String.class, new AjaxCallback<String>() {

            @Override
            public void callback(String url, String result, AjaxStatus status) {
                ProgressBar_util.stopProgressDialog();
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
                    mListview.setFailureLoadBg(R.drawable.pub_connectfailed, getString(R.string.network_request_failed));
                } else {
                    Log.e("========SEND_TIP========", result);
                    try {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(result);
                        } catch (Exception e) {
                            object = new JSONObject(result.substring(1));
                        }
                        if (object.getInt("code") == 0) {
                            Toast.makeText(getActivity(), R.string.remindsucces, Toast.LENGTH_SHORT).show();
                        } else {
                            ShowServiceMessage.Show(getActivity(), object.getString("code"));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    } 
                }
            }
        });
    }
    
    /**
     * Marks the task complete on the server with the dialog's feedback. On code 0 the local item
     * gets status 1, which also stops later long presses from acting on it.
     */
    public void Complete(final int position,String content) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("task_id", listDatas.get(position).getTask_id());
        params.put("feedback", content);
        aq.ajax(HttpAddress.TASKSETTING, params, String.class, new AjaxCallback<String>() {

            @Override
            public void callback(String url, String result, AjaxStatus status) {
                ProgressBar_util.stopProgressDialog();
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
                    mListview.setFailureLoadBg(R.drawable.pub_connectfailed, getString(R.string.network_request_failed));
                } else {
                    Log.e("========comple========", result);
                    try {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(result);
                        } catch (Exception e) {
                            object = new JSONObject(result.substring(1));
                        }
                        if (object.getInt("code") == 0) {
                            Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_SHORT).show();
                            listDatas.get(position).setStatus(1);
                            adapter.notifyDataSetChanged();
                        } else {
                            ShowServiceMessage.Show(getActivity(), object.getString("code"));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    } 
                }
            }
        });
    }
    
}
