/*
 * Shows today's list of people on leave or out-of-office work, fetched from the server when the
 * view is created. onViewCreated sets up the activity and AQuery, looks up the list and title
 * views, starts the request, and sets the title. The request callback refills the shared listDatas
 * and then either attaches an Addapter or swaps in the empty-data views. Addapter renders each
 * OutWorkBean straight from that same list.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnetor.meeting.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TodayOutWorkList extends Fragment{
	private ClockingAct mClockingAct;
	ListView listview;
	TextView outWorkTile;
    View back;
	 /**
	  * Filled only by the request callback and read live by Addapter, so the adapter shows
	  * whatever this list currently holds.
	  */
	 List<OutWorkBean> listDatas = new ArrayList<OutWorkBean>();
	private AQuery mAQuery;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { 
		return inflater.inflate(R.layout.clocking_today, null);
	} 
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must run first, because init_widget needs mClockingAct and getDatas needs mAQuery.
		initVariable(); 
		 init_widget();
		 getDatas();
		 String dateTime=DateTools.getCurrentDate();
	     // The title is the current date followed directly by the absentee_list string, with no
	     // separator.
	     mAQuery.id(R.id.clocking_outworklist_text).text(dateTime+getString(R.string.absentee_list));
	}
	private void initVariable() {
		mClockingAct = (ClockingAct) getActivity();
		mAQuery = new AQuery(getActivity());
	}
	private void init_widget() {
		// These views are looked up through the activity rather than through the fragment's own
		// view.
		listview =(ListView) mClockingAct.findViewById(R.id.clocking_outworklist_list);
		outWorkTile =(TextView) mClockingAct.findViewById(R.id.clocking_outworklist_text);
	}
	private void getDatas() {
		//当前外勤
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("token", Login_util.getInstance().getToken(getActivity()));
			params.put("source", "3");
			mAQuery.ajax(HttpAddress.GET_NOW_LEAVE_LIST, params, String.class, new AjaxCallback<String>(){
				@Override
				public void callback(String url, String object, AjaxStatus status) {
					
					// The progress indicator is hidden for every response, before any branch runs.
					mAQuery.id( R.id.pub_progress).visibility(View.GONE);
					if(object == null){
						Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					}else{	
						Log.i("====ANNOUCE_LIST===", object.toString());
						try {
							JSONObject objectJson;
							try {
								objectJson = new JSONObject(object);
							} catch (JSONException e) {
								 // If the body does not parse, it is parsed again without its
								 // first character; if that also fails, the outer catch ends the
								 // callback and the screen is left unchanged.
								 objectJson =new JSONObject(object.substring(1));
							}
							// A non-zero code shows the server's message for that code and
							// replaces the list with the nodata view.
							if(objectJson.getInt("code") != 0){
								ShowServiceMessage.Show(getActivity(), objectJson.getInt("code") + "");
								listview.setVisibility(View.GONE);
								mAQuery.id(R.id.nodata).getView().setVisibility(View.VISIBLE); 
								mAQuery.id(R.id.listview_wrapper).getView().setVisibility(View.GONE); 
							}else{
								Gson gson = new Gson();  
								// Gson maps each element of data.today_leave_list onto OutWorkBean
								// by field name, so the JSON keys must match the field names
								// exactly.
								List<OutWorkBean> listdata = gson .fromJson( objectJson.getJSONObject("data").getString("today_leave_list"), new TypeToken<List<OutWorkBean>>(){}.getType());												
								// Clearing and then adding replaces the contents but keeps the
								// same list object that Addapter reads.
								listDatas.clear();
								listDatas.addAll(listdata);
								if(listDatas.size()==0){
									listview.setVisibility(View.GONE);
									mAQuery.id(R.id.nodata).getView().setVisibility(View.VISIBLE); 
									mAQuery.id(R.id.listview_wrapper).getView().setVisibility(View.GONE); 

								}else{
								Addapter addapter = new Addapter();
								listview.setAdapter(addapter);
								}
							}
						} catch (JSONException e1) {
						}
					}
				}
			});
	}

	class  Addapter extends BaseAdapter{

		@Override
		public int getCount() {
			return (listDatas.size());
		}

		@Override
		public Object getItem(int position) { 
			return listDatas.get(position);
		}

		@Override
		public long getItemId(int position) { 
			return position;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			if(convertview == null){
				// A recycled row is reused as it is; every field is set again below, so no data is
				// left over from the previous item.
				convertview = LayoutInflater.from(getActivity()).inflate(R.layout.clocking_outworklist_addapter, null);
			}
			OutWorkBean bean = listDatas.get(position); 
			AQuery mAq = new AQuery(convertview);
			String avator =bean.getAvatar();
			// Avatar values that do not start with http get HttpAddress.GL_ADDRESS prepended; for
			// example, "/a.png" becomes GL_ADDRESS + "/a.png".
			if(!bean.getAvatar().startsWith("http")){
				avator = HttpAddress.GL_ADDRESS+bean.getAvatar();
			}
			// Loads the image without memory cache but with file cache, at target width 50, and
			// falls back to user_default_avator.
			mAq.id(R.id.clocking_outwork_adp_avator).image(avator, false, true, 50, R.drawable.user_default_avator );
			mAq.id(R.id.clocking_outwork_adp_name).text(bean.getMember_name());
			mAq.id(R.id.clocking_outwork_adp_categary).text(bean.getLeave_type_name());
			mAq.id(R.id.clocking_outwork_adp_time).text(bean.getAction_start_date());
			mAq.id(R.id.clocking_outwork_adp_backtime).text(bean.getAction_end_date());
			return convertview;
		}
		
	}
	
	/**
	 * Holds one entry of today_leave_list; Gson writes these fields directly from the matching
	 * JSON keys.
	 */
	class OutWorkBean{
		
		int member_id;
		String avatar;
		String member_name;
		String leave_type_name;
		String action_start_date;
		String action_end_date;
		
		
		public String getMember_name() {
			return member_name;
		}
		public void setMember_name(String member_name) {
			this.member_name = member_name;
		}
		public String getAvatar() {
			return avatar;
		}
		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
		public int getMember_id() {
			return member_id;
		}
		public void setMember_id(int member_id) {
			this.member_id = member_id;
		}
		public String getLeave_type_name() {
			return leave_type_name;
		}
		public void setLeave_type_name(String leave_type_name) {
			this.leave_type_name = leave_type_name;
		}
		public String getAction_start_date() {
			return action_start_date;
		}
		public void setAction_start_date(String action_start_date) {
			this.action_start_date = action_start_date;
		}
		public String getAction_end_date() {
			return action_end_date;
		}
		public void setAction_end_date(String action_end_date) {
			this.action_end_date = action_end_date;
		}
		
	}
}
