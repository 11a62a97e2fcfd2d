/*
 * Keeps a started background service connected to a socket.io push server and turns the events it
 * receives into notifications or in-app broadcasts. onStartCommand loads the connection config
 * from the intent or from AppConfig, then calls connect when the push setting is on. connect
 * registers MessagePushCallBack and PmPushCallBack on the configured channels. Message events go
 * through a large switch on app id and sub id that picks the notification text and target activity
 * before popupMessage posts the notification. Broadcast receivers let other code stop the service
 * or switch the connection on and off, and the mPending field lets disconnect abandon a connection
 * that is still in progress.
 */
package cn.com.pelrovio.projectk.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import cn.com.pelrovio.projectk.AppConfig;
import cn.com.pelrovio.projectk.act.clocking.ClockingAct;
import cn.com.pelrovio.projectk.act.contacts.ContactsAct;
import cn.com.pelrovio.projectk.act.document_center.DcumentAct;
import cn.com.pelrovio.projectk.act.email.Act_EmailDetial;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.LegWorkActivity;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.act.meetingmanager.MeetingDetialAct;
import cn.com.pelrovio.projectk.act.micro_chat.Micro_chatAct;
import cn.com.pelrovio.projectk.act.notice.NoticeDetialAct;
import cn.com.pelrovio.projectk.act.notice.SalarysheetDetialAct;
import cn.com.pelrovio.projectk.act.schedule2.Schedule2Activity;
import cn.com.pelrovio.projectk.act.task.TaskAct;
import cn.com.pelrovio.projectk.act.todo.ToDoListAct;
import cn.com.pelrovio.projectk.domain.MessageConfig;
import cn.com.pelrovio.projectk.domain.Noticeslist_bean;
import cn.com.pelrovio.projectk.domain.PmNotification;
import cn.com.pelrovio.projectk.domain.PushNotification;
import cn.com.pelrovio.projectk.util.NotificationUtil;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

import com.selnetor.meeting.R;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.ConnectCallback;
import com.koushikdutta.async.http.socketio.EventCallback;
import com.koushikdutta.async.http.socketio.JSONCallback;
import com.koushikdutta.async.http.socketio.SocketIOClient;
import com.koushikdutta.async.http.socketio.SocketIORequest;
import com.koushikdutta.async.http.socketio.StringCallback;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs only as a started service, because onBind returns null; START_STICKY lets the system
 * restart it, and it reconnects from the stored config.
 */
public class PushServiceRemote2 extends Service {

	private static final String TAG = "PushServiceRemote2";
	private static final boolean DEBUG = true;
	/**
	 * Host, port and channel names for the connection; connect does nothing while this is null.
	 */
	private MessageConfig messageConfig;
	/**
	 * The live client kept after a successful handshake; disconnect uses it to close the
	 * connection and remove listeners.
	 */
	private SocketIOClient mClient;
	/**
	 * The callback of the connection under way. disconnect clears it, so a connection completing
	 * after it is closed instead of kept.
	 */
	private volatile ConnectCallback mPending;
	/**
	 * Maps each channel name to the listener added for it, so disconnect can remove exactly those
	 * listeners; a later connect overwrites the entries for the same channel names.
	 */
	private HashMap<String, EventCallback> mPushCallBackMap = new HashMap<String, EventCallback>();
	private StopReceiver mStopReceiver;
	private SwitchReceiver mSwitchReceiver;
	/** One per notification, so that each opens its own push. */
	private static int sRequestCode;
	
	@Override
	public void onCreate() {
		super.onCreate();
		debug("onCreate");
		mStopReceiver = new StopReceiver();  
		mSwitchReceiver=new SwitchReceiver();
		// Both receivers are registered here and unregistered in onDestroy, so they live exactly
		// as long as the service.
		registerReceiver(mStopReceiver, new IntentFilter("android.intent.action.stopself")); 
		registerReceiver(mSwitchReceiver, new IntentFilter("com.selnetor.projectk.connect")); 
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		debug("onStartCommand");
		// A null intent is what a sticky restart delivers, so that path reads the stored config
		// instead.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			// An intent without extras gives a null bundle, and the NullPointerException is caught
			// to fall back to the stored config; a bundle that lacks the key leaves messageConfig
			// null, so connect is skipped.
			try {
				messageConfig = bundle.getParcelable("message_config");
			} catch (NullPointerException e) {
				e.printStackTrace();
				messageConfig = AppConfig.getPushConfig(this);
			}
		} else {
			messageConfig = AppConfig.getPushConfig(this);
		}
		// With the push setting off the service stays alive but idle until SwitchReceiver turns
		// the setting on.
		boolean isOn=UserPreferenceUtil.getInstance().getPushSetting(PushServiceRemote2.this);
		if(isOn){
			connect();
		}
		return START_STICKY;
	}

	/**
	 * 连接服务器
	 */
	void connect() {
		// Starts an asynchronous handshake; the result arrives later in onConnectCompleted, not on
		// return.
		debug("connect");
		// Starts a handshake only when no client is connected, none is in progress and a config
		// exists, so repeated start commands or switch broadcasts do not open a second connection.
		if ((mClient == null || !mClient.isConnected()) && mPending == null && messageConfig != null) {
			// The address is the configured host followed by a colon and the port, e.g. port 8080
			// gives "<host>:8080".
			SocketIORequest request = new SocketIORequest(messageConfig.getHost() + ":" + messageConfig.getPort());
			// The server receives the login token as a "token" header on the handshake request.
			request.setHeader("token", Login_util.getInstance().getToken(this));
			SocketIOClient.connect(AsyncHttpClient.getDefaultInstance(), request, mPending = new ConnectCallback() {

				@Override
				public void onConnectCompleted(Exception ex, SocketIOClient client) {
					// A callback that is no longer the pending one was cancelled by disconnect or
					// replaced; e.g. connect, then the switch is turned off, so mPending becomes
					// null, and when the handshake succeeds the new client is closed at once
					// instead of being stored.
					if (mPending != this) {
						if (ex == null) {
							client.disconnect();
						}
						return;
					}
					// Clearing the pending marker before checking the result means a failed
					// handshake also allows a later connect to retry.
					mPending = null;
					if (ex != null) {
						ex.printStackTrace();
						debug("ex = " + ex.getMessage());
						return;
					} else {
						debug("onConnectCompleted callback isConnected = " + client.isConnected());
						// Only a successful handshake is stored, so connect's isConnected check
						// reflects a real connection.
						mClient = client;
						// The string and JSON callbacks only log; app events arrive through the
						// channel listeners below.
						client.setStringCallback(new StringCallback() {
							
							@Override
							public void onString(String string, Acknowledge acknowledge) {
								Log.i("zj", "onstring = " + string);
							}
						});
						client.setJSONCallback(new JSONCallback() {
							
							@Override
							public void onJSON(JSONObject json, Acknowledge acknowledge) {
								Log.i("zj", "json = " + json.toString());
							}
						});
					 
						// Each channel gets a listener only when its name is non-null and
						// non-empty, so a config may enable messages, private messages, both or
						// neither.
						if (messageConfig.getMessage_channel() != null && !"".equals(messageConfig.getMessage_channel())) {
							MessagePushCallBack messagePushCallBack = new MessagePushCallBack();
							client.addListener(messageConfig.getMessage_channel(), messagePushCallBack);
							mPushCallBackMap.put(messageConfig.getMessage_channel(), messagePushCallBack);
						}

						if (messageConfig.getPm_channel() != null && !"".equals(messageConfig.getPm_channel())) {
							PmPushCallBack pmPushCallBack = new PmPushCallBack();
							client.addListener(messageConfig.getPm_channel(), pmPushCallBack);
							mPushCallBackMap.put(messageConfig.getPm_channel(), pmPushCallBack);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Parses each message-channel event and, for recognised app and sub ids, builds the text and
	 * target intent for a notification; every unrecognised combination returns early, so nothing
	 * is posted.
	 */
	class MessagePushCallBack implements EventCallback {

		@SuppressLint("NewApi")
		@Override
		public void onEvent(JSONArray jsonArray, Acknowledge acknowledge) {
			try {
				// Only the first event argument is used; an empty array makes get throw
				// JSONException, which the catch below only logs.
				String json = jsonArray.get(0).toString();
				debug("-----------MessagePushCallBack json = " + json);
				PushNotification pushNotification=PushNotification.json2Obj(json);
				// Default text, used unchanged when a branch below sets no text of its own, such
				// as an unknown task sub id.
				String contentText=PushServiceRemote2.this.getString(R.string.you_new_message);
				if (pushNotification != null) {
					Intent intent=new Intent();
					// CLEAR_TOP makes an existing instance of the target activity come to the
					// front, and the activities above it are finished.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					// Each case either sets the target activity and text and breaks to
					// popupMessage, or returns to drop the event.
					switch(pushNotification.getApp_id()){
					case 0:
						PushNotification.Message appMessage=pushNotification.getMessage();
						switch (pushNotification.getSub_id()) {
						case 15: // announcement
							if (appMessage.getTitle() != null) {
								// The app id is rewritten before the notification is stored by
								// popupMessage, so the record carries this value rather than the
								// one received.
								pushNotification.setApp_id(1000);
								contentText=appMessage.getSend_member_name()+getString(R.string.send_announcement);
								Noticeslist_bean noticesBean=new Noticeslist_bean();
								noticesBean.setAnnounce_id(String.valueOf(appMessage.getAnnounce_id()));
								noticesBean.setCreate_date(appMessage.getAdd_date());
								noticesBean.setTitle(appMessage.getTitle());
								intent.putExtra("NoticeBean", noticesBean);
								intent.putExtra("sendMemberName", appMessage.getSend_member_name());
								intent.setClass(PushServiceRemote2.this, NoticeDetialAct.class);
							} else {
								return;
							}
							break;
						case 16: // member joined a group; no notification is shown
							// This event never reaches popupMessage: the case always returns,
							// whatever the message holds.
							if (appMessage != null && appMessage.getMember_name() != null) {
								String member = appMessage.getMember_name() +getString(R.string.join_the_group)+ appMessage.getGroup_name();
								intent.setClass(PushServiceRemote2.this, ContactsAct.class);
							}
							return;
						case 26: // shared folder
							// Set before the type switch; an unknown type still returns, so the
							// rewritten id is never stored.
							pushNotification.setApp_id(998);
							switch (appMessage.getType()) {
							case 1:
								contentText = appMessage.getMember_name() +getString(R.string.give_share_folder);
								break;
							case 2:
								contentText = appMessage.getMember_name() +getString(R.string.cancle_to_you_share_folder);
								break;
							case 3:
								contentText = appMessage.getMember_name() +getString(R.string.modify_to_you_share_folder);
								break;
							case 4:
								contentText = appMessage.getMember_name() + getString(R.string.delete_to_you_share_folder);
								break;
							case 5:
								contentText = appMessage.getMember_name() +getString(R.string.all_to_you_share_folder);
								break;
							case 6:
								contentText = appMessage.getMember_name() + getString(R.string.cancel_all_to_you_share_folder);
								break;
							case 7:
								contentText = appMessage.getMember_name() + getString(R.string.modify_to_your_folder);
								break;
							case 8:
								contentText = appMessage.getMember_name() + getString(R.string.delete_to_your_folder);
								break;
							case 9:
								contentText = appMessage.getMember_name() + getString(R.string.add_to_your_folder);
								break;
							default:
								return;
							}
							intent.setClass(PushServiceRemote2.this, Schedule2Activity.class);
							break;
						default:
							return;
						}
						break;
					case 3: // clocking
						PushNotification.Message clockingMessage=pushNotification.getMessage();
						// Clocking events need a message with a leave member name; without one
						// nothing is shown.
						if (clockingMessage != null && clockingMessage.getLeave_member_name() != null) {
							switch (pushNotification.getSub_id()) {
							// Sub ids 10 and 11 share one text mapping; 12 uses the same mapping
							// but also adds SINGLE_TOP.
							case 10:
							case 11:
								switch (clockingMessage.getType()) {
								case 1:
									contentText = getString(R.string.your) + clockingMessage.getLeave_name() + getString(R.string.been_application) + clockingMessage.getLeave_member_name() + getString(R.string.final_approved);
									break;
								case 2:
									contentText = getString(R.string.your) + clockingMessage.getLeave_name() + getString(R.string.been_application) + clockingMessage.getLeave_member_name() + getString(R.string.clocking_denial);
									break;
								case 3:
									contentText = getString(R.string.your) + clockingMessage.getLeave_name() + getString(R.string.been_application_ing)
											+ clockingMessage.getLeave_member_name() + getString(R.string.review_ing);
									break;
								case 4:
									contentText = getString(R.string.your) + clockingMessage.getLeave_name() + getString(R.string.been_application) + clockingMessage.getLeave_member_name() + getString(R.string.approved);
									break;
								case 5:
									contentText = getString(R.string.you_one_attendance_check_on);
									break;
								default:
									return;
								}
								
								break;
							case 12:
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								switch (clockingMessage.getType()) {
								case 1:
									contentText = getString(R.string.your) + clockingMessage.getLeave_name() + getString(R.string.been_application) + clockingMessage.getLeave_member_name() + getString(R.string.final_approved);
									break;
								case 2:
									contentText = getString(R.string.your) + clockingMessage.getLeave_name() + getString(R.string.been_application) + clockingMessage.getLeave_member_name() + getString(R.string.clocking_denial);
									break;
								case 3:
									contentText = getString(R.string.your) + clockingMessage.getLeave_name() + getString(R.string.been_application_ing)
											+ clockingMessage.getLeave_member_name() + getString(R.string.review_ing);
									break;
								case 4:
									contentText = getString(R.string.your) + clockingMessage.getLeave_name() + getString(R.string.been_application) + clockingMessage.getLeave_member_name() + getString(R.string.approved);
									break;
								case 5:
									contentText = getString(R.string.you_one_attendance_check_on);
									break;
								default:
									return;
								}
								
								break;
							case 14:
								contentText = clockingMessage.getLeave_member_name()+getString(R.string.applications)+clockingMessage.getLeave_name();
								break;
							default:
								return;
							}
							// Reached only by 10, 11, 12 and 14, since every other sub id or type
							// returned; the sub id goes along so the activity can tell these
							// events apart.
							intent.setClass(PushServiceRemote2.this, ClockingAct.class);
							intent.putExtra("subId", pushNotification.getSub_id());
							// The date extra is added only when present, so ClockingAct may
							// receive the sub id without a date.
							if(pushNotification.getMessage().getChecking_unusual_apply_date()!=null){
							intent.putExtra("date", pushNotification.getMessage().getChecking_unusual_apply_date());
							}
						} else {
							return;
						}
						break;
					case 4: // documents
						PushNotification.Message documentMessage=pushNotification.getMessage();
						if (documentMessage != null && documentMessage.getMember_name() != null) {
							switch (pushNotification.getSub_id()) {
							case 16:
								if (documentMessage.getIs_folder() == 1) {
									contentText = documentMessage.getMember_name() + getString(R.string.share_document_) + documentMessage.getDocuments_name();
								} else {
									contentText = documentMessage.getMember_name() + getString(R.string.share_document_) + documentMessage.getDocuments_name();
								}
								break;
							case 17:
								if (documentMessage.getIs_folder() == 1) {
									contentText = documentMessage.getMember_name() + getString(R.string.share_company_folder_) + documentMessage.getDocuments_name();
								} else {
									contentText = documentMessage.getMember_name() + getString(R.string.share_company_documents_) + documentMessage.getDocuments_name();
								}
								break;
							case 18:
								if (documentMessage.getIs_folder() == 1) {
									contentText = documentMessage.getMember_name() + getString(R.string.shared_folder_for_you) + documentMessage.getDocuments_name();
								} else {
									contentText = documentMessage.getMember_name() + getString(R.string.give_you_share_file) + documentMessage.getDocuments_name();
								}
								break;
							default:
								return;
							}
							intent.setClass(PushServiceRemote2.this, DcumentAct.class);
							// The sub id extra is always 18, whichever of 16, 17 or 18 arrived.
							intent.putExtra("subId", 18);
						} else {
							return;
						}
						break;
					case 5: // micro chat
						PushNotification.Message message = pushNotification.getMessage();
						// The break that leaves this case sits inside the if, so a missing message
						// or member name goes on into the e-mail case.
						if (message != null && message.getMember_name() != null) {
							switch (pushNotification.getSub_id()) {
							case 5:
								contentText = message.getMember_name() + getString(R.string._review_you_chat_);
								break;
							case 6:
								contentText = message.getMember_name() + getString(R.string.reply_to_me);
								break;
							case 7:
								contentText = message.getMember_name() + getString(R.string._a_me);
								break;
							case 8:
								contentText = message.getMember_name() + getString(R.string.forwart_my_chat);
								break;
							default:
								return;
							}
							intent.setClass(PushServiceRemote2.this, Micro_chatAct.class);
							break;
						}
						// otherwise falls through to the e-mail case
					case 6: // e-mail
						PushNotification.Message emailMessage=pushNotification.getMessage();
						// An inbox id of 0 counts as no e-mail, and nothing is posted.
						if (emailMessage == null || emailMessage.getMicromail_inbox_id()==0){
							return;
						}
							
						contentText =  emailMessage.getMember_name() +getString(R.string.sent_email_for_you);
						intent.setClass(PushServiceRemote2.this, Act_EmailDetial.class);
						// The inbox id goes as a string, e.g. 42 becomes "42", with type 0.
						intent.putExtra("emailID", emailMessage.getMicromail_inbox_id()+"");
						intent.putExtra("emailTYPE", 0);
						break;
					case 9: // salary sheet
						PushNotification.Message salarySheetMessage=pushNotification.getMessage();
						// All four fields are required, because the text and the wage_id extra are
						// built from them.
						if (salarySheetMessage == null || salarySheetMessage.getMember_name()==null || salarySheetMessage.getWage_id()==0 || salarySheetMessage.getContent()==null){
							return;
						}
						contentText = salarySheetMessage.getMember_name() + getString(R.string.send_to_you) + salarySheetMessage.getContent();
						intent.setClass(PushServiceRemote2.this, SalarysheetDetialAct.class);
						intent.putExtra("wage_id", salarySheetMessage.getWage_id());
						break;
					case 13: // tasks
						PushNotification.Message taskMessage=pushNotification.getMessage();
						if (taskMessage == null || taskMessage.getTask_id()==0 || taskMessage.getContent()==null){
							return;
						}
						// Unlike most other cases, an unknown sub id here still posts a
						// notification, with the default text.
						switch (pushNotification.getSub_id()) {
						case 29:			
								contentText =  taskMessage.getMember_name() +getString(R.string.assiged_task_you) + taskMessage.getContent()+getString(R.string.need_in)+taskMessage.getEnd_date()+getString(R.string.complete_begain);
								break;
						case 31:				
							contentText =  taskMessage.getMember_name() +getString(R.string.assigned_new_task_you) + taskMessage.getContent()+getString(R.string.need_in)+taskMessage.getEnd_date()+getString(R.string.complete_begain);
							break;
						case 32:				
							contentText =  taskMessage.getMember_name() +getString(R.string.assigned_new_task_you) + taskMessage.getContent();
							break;
						case 33:				
							contentText =  taskMessage.getMember_name() +getString(R.string.finish_task) + taskMessage.getContent();
							break;
						case 34:				
							contentText =  taskMessage.getMember_name() +getString(R.string.assiged_task_you) + taskMessage.getContent()+getString(R.string.been_cancel);
							break;
						default:							
							break;
						}
						
						intent.setClass(PushServiceRemote2.this, TaskAct.class);
						break;
					case 14: // meetings
						PushNotification.Message meetingMessage=pushNotification.getMessage();
						if (meetingMessage == null){
							return;
						}
						// Intent target and meeting id are set before the type is checked; an
						// unknown type still returns without posting.
						intent.setClass(PushServiceRemote2.this, MeetingDetialAct.class);
						intent.putExtra("meeting_id", meetingMessage.getMeeting_id());
						switch (meetingMessage.getType()) {
						case 1:			
								contentText =  meetingMessage.getMember_name() +getString(R.string.invite_you_attend_meeting);
								break;
						case 2:				
							contentText =  meetingMessage.getMember_name() +getString(R.string.agreed_you_in_meeting);
							break;
						case 3:				
							contentText =  meetingMessage.getMember_name() +getString(R.string.refushing_you_in_meeting);
							break;
						case 4:				
							contentText =  meetingMessage.getMember_name() +getString(R.string.delay_meeting);
							break;
						case 5:				
							contentText =  meetingMessage.getMember_name() +getString(R.string.cancel_meeting);
							break;
						case 6:				
							contentText =  meetingMessage.getMember_name() +getString(R.string.cancel_in_your_meeting);
							break;
						default:							
							return;
						}
						break;
					case 15: // to-do list
						PushNotification.Message todoMessage=pushNotification.getMessage();
						// A to-do item with id 0 or no content is dropped; the id itself is not
						// passed to the activity.
						if (todoMessage == null || todoMessage.getTodolist_id()==0 || todoMessage.getContent()==null){
							return;
						}
						contentText = getString(R.string.you_new_todo_list_) + todoMessage.getContent();
						intent.setClass(PushServiceRemote2.this, ToDoListAct.class);
						break;
					
					case 18: // legwork
						PushNotification.Message legworkMessage=pushNotification.getMessage();
						if (legworkMessage == null){
							return;
						}
						// The action extra equals the sub id, 45 or 46, so LegWorkActivity can
						// tell which of the two events opened it.
						switch (pushNotification.getSub_id()) {
						case 45:
							intent.setClass(PushServiceRemote2.this, LegWorkActivity.class);
							contentText= legworkMessage.getMember_name() +getString(R.string.field_message_send_toyou);
							intent.putExtra("action", 45);
							break;
						case 46:
							intent.setClass(PushServiceRemote2.this, LegWorkActivity.class);
							contentText= legworkMessage.getMember_name() +getString(R.string.distribute_order_toyou);
							intent.putExtra("action", 46);
							break;
						default:							
							return;
						}
						break;
					default:
						return;
					}

					// Reached only after a case set both a target activity and a text.
					popupMessage(pushNotification, contentText, intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
	}

	@SuppressLint("NewApi")
	private void popupMessage(PushNotification pushNotification, String contentText, Intent intent) {
		// getActivities builds a back stack with MainActivity under the target, so Back from the
		// target returns to the main screen; the rising request code (1 for the first
		// notification, 2 for the next) stops FLAG_UPDATE_CURRENT from overwriting an earlier
		// notification's extras.
		Notification notification = new Notification.Builder(this)
				.setTicker(getString(R.string.you_new_message))
				.setContentTitle(getString(R.string.you_new_message))
				.setContentText(contentText)
				.setSmallIcon(R.drawable.androidicon)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(
						PendingIntent.getActivities(this, ++sRequestCode, new Intent[] {
								new Intent(this, MainActivity.class), intent },
								PendingIntent.FLAG_UPDATE_CURRENT)).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS).setVibrate(new long[] { 300, 500 }).setLights(Color.GREEN, 300, 1000).getNotification();
		// Assigning defaults afterwards replaces the builder's combined sound, vibrate and lights
		// defaults with sound only, so the explicit vibrate pattern and green light set above take
		// effect.
		notification.defaults=Notification.DEFAULT_SOUND;
		
		// Posting comes first; the push is then kept in NotificationUtil's record with the app id
		// as rewritten above.
		NotificationUtil.notify(this, notification);
		NotificationUtil.getInstance(this).addPushNotification(
				pushNotification);
	}
	
	/**
	 * Private-message events produce no notification here; the parsed object is rebroadcast for
	 * in-app receivers.
	 */
	class PmPushCallBack implements EventCallback {

		@Override
		public void onEvent(JSONArray jsonArray,
				Acknowledge acknowledge) {
			try {
				String json = jsonArray.get(0).toString();
				debug("--------------PmPushCallBack json = " + json);
				// A parse that yields null is dropped without a broadcast.
				if (json != null) {
					PmNotification pmNotification = PmNotification.json2Obj(json);
					
					if (pmNotification != null) {
						debug("---------pm image = " + pmNotification.getFile_list());
						Intent intent = new Intent("cn.com.pelrovio.projectk.service.PmPushReceiver");
						// Limiting the broadcast to this package means only this app's receivers
						// get the private message.
						intent.setPackage(getPackageName());
						intent.putExtra("pm_notification", pmNotification);
						sendBroadcast(intent);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}
	
	
	/**
	 * Returning null refuses binding, so clients can only start and stop the service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		debug("onDestroy");
		super.onDestroy();
		// Unregistering mirrors the registration in onCreate; both must happen once per service
		// instance.
		unregisterReceiver(mStopReceiver);
		unregisterReceiver(mSwitchReceiver);
		// Disconnecting last also clears mPending, so a handshake still under way is closed when
		// it completes instead of outliving the service.
		disconnect();
		
	}
	
	/**
	 * Cancels any pending handshake and closes the live client; safe to call when nothing is
	 * connected.
	 */
	private void disconnect(){
		// Cleared even when no client is connected, because a handshake in progress has no client
		// yet.
		mPending = null;
		if (mClient != null && mClient.isConnected()) {
			mClient.disconnect();
			// The map entries are left in place; a later connect overwrites the entries for the
			// same channel names.
			Iterator<String> i = mPushCallBackMap.keySet().iterator();
			while (i.hasNext()) {
				String eventName = i.next();
				mClient.removeListener(eventName, mPushCallBackMap.get(eventName));
				debug("removeListener pushCallBack " + eventName);
			}
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		debug("PushServiceRemote onUnbind");
		return super.onUnbind(intent);
	}

	/**
	 * Messages always go to the log under TAG; null ones are dropped because Log.i cannot take
	 * them.
	 */
	void debug(String msg) {
		
		if (msg != null)
			Log.i(TAG, msg);
	}
	
	class StopReceiver extends BroadcastReceiver{    
	    @Override    
	    public void onReceive(Context context, Intent intent) {    
	        // The action check repeats the filter used in onCreate; stopSelf leads to onDestroy,
	        // which disconnects.
	        if (intent.getAction().equals("android.intent.action.stopself")) {
	        	stopSelf();
	        } 
	    }  
	}  
	
	class SwitchReceiver extends BroadcastReceiver{    
	    @Override    
	    public void onReceive(Context context, Intent intent) {    
	        if (intent.getAction().equals("com.selnetor.projectk.connect")) {  
	        	// The preference is read again on every broadcast, so the switch both starts and
	        	// stops the connection; connect does nothing if a connection is already live or
	        	// under way.
	        	boolean isPush=UserPreferenceUtil.getInstance().getPushSetting(context);
	        	if(isPush){
	        		connect();
	        	}else{
	        		disconnect();
	        	}
	        } 
	    }  
	}  

}
