/*
 * First step of a password reset. The user enters a phone number and requests an SMS code, and a
 * 120-second countdown on the button blocks repeat requests. The user then submits the code. The
 * server returns a pass value and a company list. With one company the app goes straight to
 * ModifyPw_DoAct; with several, a picker chooses the member id first. The counter getCodeTime is
 * shared by the timer thread and the click handler.
 */
package cn.com.pelrovio.projectk.act.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.selnetor.meeting.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPw_AuthAct extends BaseActivity{


	ListItemDialog listDialog;
	EditText mEtPhoneNumb;
	EditText mEtAuthCode;
	String[] membersIds;
	String phoneNumb;
	String personelAuthCode;

	
	AQuery mAq;

	/**
	 * The value 120 means no countdown is running, and only then can a new code be requested. It
	 * is set back to 120 when the countdown expires or is stopped.
	 */
	private int getCodeTime = 120;
	private Timer mTimer;
	Intent intent=new Intent();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.init_register_auth);
		super.onCreate(savedInstanceState);
		mAq=new AQuery(getActivity());
		setTitle(getString(R.string.modifypw_change_password));
		initWidget();
	}

	private void initWidget() {
		mEtPhoneNumb=(EditText) findViewById(R.id.register_phonenumb);
		mEtAuthCode=(EditText) findViewById(R.id.register_authcode);
		
		
	}

	public void onclick(View v) {

		switch (v.getId()) {
		case R.id.register_bt_authcode:
			// Clicks made during a running countdown are ignored.
			if (getCodeTime == 120) {
				String phoneNumb = mEtPhoneNumb.getText().toString();
				if (Basic_Util.getInstance().isMobileNO(phoneNumb)) { 
					// The number is stored in a field so that startAuth sends the same number that
					// received the code, even if the text is edited afterwards.
					this.phoneNumb=phoneNumb;
					getAuthCode();
					
				} else {
					Toast.makeText(getActivity(), R.string.toast_modifypw_1, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.register_bt_next:
			String code= mEtAuthCode.getText().toString();
			// Codes shorter than 4 characters, such as "123", are rejected without a request.
			if (code.length() < 4) {
				Toast.makeText(getActivity(), R.string.toast_modifypw_2, Toast.LENGTH_SHORT).show();
			}else{
				startAuth(code);
			}
			break;
		default:
			break;
		}
		
	}
	

	private void getAuthCode(){
		// The countdown starts before the request so the button locks at once. A null body or a
		// non-zero code stops it again so the user can retry, but a parse failure leaves it
		// running.
		startCountDown();
		Map<String,Object> params=new HashMap<String,Object>();
		params.put("source", "3");
		params.put("mobile", this.phoneNumb);
		mAq.ajax(HttpAddress.MODIFYPW_GETAUTHCODE, params, String.class,new AjaxCallback<String>(){
				@Override
				public void callback(String url, String str,AjaxStatus status) {
					if(str==null){
						stopCountDown();
						Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					}else{
						String s=str.replace("\ufeff","");
						JSONObject jobjet;
						try {
							jobjet = new JSONObject(s);
							if(jobjet.getInt("code")!=0){
								stopCountDown();
								ShowServiceMessage.Show(getActivity(), jobjet.getString("code"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}
			});
	}
	private void startAuth(final String code){
		Map<String,Object> params=new HashMap<String,Object>();
		params.put("source", "3");
		params.put("mobile", this.phoneNumb);
		params.put("code", code);
		showProgreessDialog(null);
		mAq.ajax(HttpAddress.MODIFYPW_AUTH, params, String.class,new AjaxCallback<String>(){
				@Override
				public void callback(String url, String str,AjaxStatus status) {
					dismissProgressDialog();
					if(str==null){
						Toast.makeText(getActivity(),R.string.toast_public_connecterror,Toast.LENGTH_SHORT).show();
					}else{
						
						String s=str.replace("\ufeff","");
						JSONObject jobjet;
						try {
							jobjet = new JSONObject(s);
							if(jobjet.getInt("code")==0){
								// The pass value is kept in a field and forwarded to
								// ModifyPw_DoAct with whichever member id is chosen.
								personelAuthCode=jobjet.getJSONObject("data").getString("pass");
								EnterModifyPw(jobjet.getJSONObject("data").getJSONArray("company_list"));
							}else{
								ShowServiceMessage.Show(getActivity(), jobjet.getString("code"));
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						
					}
				}
			});
	}
	
	
	
	private void EnterModifyPw(JSONArray jarray) throws JSONException {
		// A list of length 0 matches neither branch, so nothing happens.
		if(jarray.length()==1){
			JSONObject job=jarray.getJSONObject(0);
			String memberId=job.getString("member_id");
			EnterModifyPw(memberId);
		}else if(jarray.length()>1){
			// Kept in a field so the dialog listener can map the tapped position to the id at the
			// same index as the displayed company name.
			membersIds = new String[jarray.length()];
			String[] complanys = new String[jarray.length()];
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject job=jarray.getJSONObject(i);
				membersIds[i]=job.getString("member_id");
				complanys[i]=job.getString("company_name");
			}
			listDialog = new ListItemDialog(getActivity());
			listDialog.setTitle(R.string.dialog_select_change_pwd);
			listDialog.setItems(complanys,new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String memberId = membersIds[position];
					EnterModifyPw(memberId);
					listDialog.dismiss();
				}
			});
			listDialog.show();
		
		}
	}
	private void EnterModifyPw(String memberId){
		Intent intent = new Intent();
		intent.setClass(getActivity(), ModifyPw_DoAct.class);
		// Despite the key name "membersIds", this extra holds a single member id.
		intent.putExtra("membersIds", memberId);
		intent.putExtra("pass", personelAuthCode);
		startActivity(intent);
	
	}
	


	/**
	 * Each call creates a new Timer. With a delay of 0 and a period of 1000 ms, the first tick
	 * runs at once and shows 119. After 120 ticks the count reaches 0, the label is reset, the
	 * timer cancels itself and the counter returns to 120. Label changes go through runOnUiThread
	 * because TimerTask runs on the timer's own thread.
	 */
	private void startCountDown() {
		mTimer = new Timer();
		TimerTask mTimerTask = new TimerTask() {
			@Override
			public void run() {
				getCodeTime--;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mAq.id(R.id.register_bt_authcode).text(getCodeTime + "");
					}
				});
				if (getCodeTime <= 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mAq.id(R.id.register_bt_authcode).text(R.string.modifypw_again_get);
						}
					});
					mTimer.cancel();
					getCodeTime = 120;
				}
			}
		};
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	/**
	 * Cancels the current timer, clears the lock and restores the button label in one step.
	 */
	private void stopCountDown() {
		mTimer.cancel();
		getCodeTime = 120;
		mAq.id(R.id.register_bt_authcode).text(R.string.modifypw_again_get);
	}

}
