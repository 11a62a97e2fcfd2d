/*
 * Bound Android service that holds one socket.io connection to a push server and turns events on
 * its channels into system notifications and in-app broadcasts. The host, port and channel names
 * come from the intent passed to onBind, which stores them and connects when the user's push
 * setting is on. connect registers a MessagePushCallBack or PmPushCallBack for each configured
 * channel and records it in mPushCallBackMap, so that unbinding or the binder's disconnect can
 * remove the same instances. Bound clients use PushBinder to send on the "im" event, subscribe to
 * more channels, and start or stop the link. Message events are mapped by app id and sub id to a
 * text and a target activity before popupMessage posts them, while private-message events are only
 * rebroadcast.
 */
package cn.com.pelrovio.projectk.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import cn.com.pelrovio.projectk.act.clocking.ClockingAct;
import cn.com.pelrovio.projectk.act.contacts.ContactsAct;
import cn.com.pelrovio.projectk.act.document_center.DcumentAct;
import cn.com.pelrovio.projectk.act.email.Act_EmailDetial;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.LegWorkActivity;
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
 * remote service
 * 
 */
public class PushServiceRemote extends Service {
	private final static String TAG = "PushServiceRemote";
	private final static boolean DEBUG = false;

	/**
	 * Set only in onBind, from the "message_config" extra. connect does nothing while it is null,
	 * and the connection callback reads the channel names from it again when the connection
	 * completes.
	 */
	private MessageConfig messageConfig;
	private IBinder pushBinder = new PushBinder();
	/**
	 * Assigned only when a connection completes and its callback is still the pending one. It is
	 * never set back to null, so after a disconnect it still refers to the closed client.
	 */
	private SocketIOClient mClient;
	/**
	 * The callback of the connection under way. Unbind and disconnect clear it, so a connection
	 * completing after them is closed instead of kept.
	 */
	private volatile ConnectCallback mPending;
	/**
	 * Maps a channel name to the listener registered for it, so the exact instance can later be
	 * passed to removeListener. A second put for the same channel replaces the stored listener.
	 */
	private HashMap<String, EventCallback> mPushCallBackMap = new HashMap<String, EventCallback>();

	@Override
	public void onCreate() {
		super.onCreate();
		debug("PushService onCreate");
	}

	@Override
	public IBinder onBind(Intent i) {
		debug("PushService onBind");
		// When the intent has no extras, messageConfig keeps its earlier value, which is null on
		// the first bind, and connect will then do nothing.
		Bundle bundle = i.getExtras();
		if (bundle != null) {
			messageConfig = bundle.getParcelable("message_config");
		}

		// The push setting is read on every bind. When it is off, the binder is still returned, so
		// a client can call connect on it later.
		boolean isOn = UserPreferenceUtil.getInstance().getPushSetting(this);
		if (isOn) {
			connect();
		}
		return pushBinder;
	}

	/**
	 * Does nothing when a live client already exists, a connection is under way or no config has
	 * been received yet.
	 */
	void connect() {
		// The isConnected check lets a dropped client be replaced. The mPending check keeps two
		// overlapping connect calls from both opening a socket.
		if ((mClient != null && mClient.isConnected()) || mPending != null) {
			return;
		}
		if (messageConfig != null) {
			SocketIORequest request = new SocketIORequest(messageConfig.getHost() + ":" + messageConfig.getPort());

			// The token is read on each connect, so a reconnect after a new login sends the
			// current token.
			request.setHeader("token", Login_util.getInstance().getToken(this));

			// mPending is assigned while the arguments are evaluated, before connect runs, so the
			// identity check inside the callback already sees this instance even if the connection
			// completes at once.
			SocketIOClient.connect(AsyncHttpClient.getDefaultInstance(), request, mPending = new ConnectCallback() {
				@Override
				public void onConnectCompleted(Exception ex, SocketIOClient client) {
					// A completion lands here when unbind or disconnect has cleared mPending, or
					// when a newer attempt has replaced it. A stale connection that succeeded is
					// closed at once; a failed one needs nothing.
					if (mPending != this) {
						if (ex == null) {
							client.disconnect();
						}
						return;
					}
					// mPending is cleared before the error check, so after a failed attempt a
					// later connect call can start a new one.
					mPending = null;
					if (ex != null) {
						ex.printStackTrace();
						debug("ex = " + ex.getMessage());
						return;
					}

					debug("onConnectCompleted callback isConnected = " + client.isConnected());

					// mClient is stored before the listeners are added, so binder calls can reach
					// the client from this point. The string and JSON callbacks below only log.
					mClient = client;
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

					// A channel is subscribed only when its name is non-null and non-empty, and
					// every listener added here is recorded so it can be removed on unbind or
					// disconnect.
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
			});
		}

	}

	/**
	 * Implements the IRemotePushService interface returned to bound clients. Every method works on
	 * the outer service's shared client and listener map.
	 */
	class PushBinder extends IRemotePushService.Stub {

		@Override
		public void send(String msg, String channel) throws RemoteException {
			// The payload is a one-element array. For example, send("hi", "c1") emits "im" with
			// [{"channel":"c1","message":"hi"}].
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("channel", channel);
				jsonObject.put("message", msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jsonObject);
			// With no client the message is dropped without any error. With a client, it is
			// emitted whether or not the client is still connected.
			if (mClient != null) {
				mClient.emit("im", jsonArray);
			}
		}

		@Override
		public void addChannel(String channel) throws RemoteException {
			// Channels can only be added while connected; otherwise the call is ignored. Added
			// channels always get a MessagePushCallBack, so their payloads are parsed in the
			// message format.
			if (mClient != null && mClient.isConnected()) {
				debug("addChannel mClient != null");
				MessagePushCallBack pushCallBack = new MessagePushCallBack();
				mClient.addListener(channel, pushCallBack);
				mPushCallBackMap.put(channel, pushCallBack);
			} else {
				debug("addChannel mClient == null");
			}
		}

		@Override
		public void connect() throws RemoteException {
			debug("connect");
			PushServiceRemote.this.connect();
		}

		@Override
		public void disconnect() throws RemoteException {
			debug("disconnect");
			// Clearing mPending makes a connection that is still under way close itself when it
			// completes.
			mPending = null;
			if (mClient != null && mClient.isConnected()) {
				mClient.disconnect();
			}
			// The map is not cleared here, so its entries stay and are removed again on unbind if
			// the client is connected then.
			Iterator<String> i = mPushCallBackMap.keySet().iterator();
			while (i.hasNext()) {
				String eventName = i.next();
				mClient.removeListener(eventName, mPushCallBackMap.get(eventName));
				debug("removeListener pushCallBack " + eventName);
			}
		}

	}

	/**
	 * Handles the private-message channel. The first array element is parsed into a PmNotification
	 * and broadcast to this app's receivers; no system notification is posted here.
	 */
	class PmPushCallBack implements EventCallback {

		@Override
		public void onEvent(JSONArray jsonArray, Acknowledge acknowledge) {
			try {
				// An empty array makes get(0) throw JSONException, which is caught below, so an
				// empty event is ignored.
				String json = jsonArray.get(0).toString();
				debug("--------------PmPushCallBack json = " + json);
				if (json != null) {
					// A payload that does not parse gives null and is dropped.
					PmNotification pmNotification = PmNotification.json2Obj(json);
					if (pmNotification != null) {
						debug("---------pm image = " + pmNotification.getFile_list());
						Intent intent = new Intent("cn.com.pelrovio.projectk.service.PmPushReceiver");
						// setPackage limits delivery of the broadcast to receivers inside this
						// app.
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
	 * Handles message channels, including any added through addChannel. It builds a notification
	 * text and a target intent from the first array element, then hands them to popupMessage.
	 */
	class MessagePushCallBack implements EventCallback {

		@Override
		@SuppressLint("NewApi")
		public void onEvent(JSONArray jsonArray, Acknowledge acknowledge) {
			try {
				String json = jsonArray.get(0).toString();
				debug("-----------MessagePushCallBack json = " + json);
				PushNotification pushNotification = PushNotification.json2Obj(json);
				// This default text is kept when a branch sets none, for example for a task sub id
				// that is not listed below.
				String contentText = getString(R.string.you_new_message);
				if (pushNotification != null) {

					int sub_id = pushNotification.getSub_id();

					Intent intent = new Intent();
					// With CLEAR_TOP, if the target activity is already in the task, the
					// activities above it are closed instead of a second copy being stacked.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Each case either sets a text and a target class and then breaks, which leads
					// to popupMessage, or returns. When it returns, no notification is shown and
					// nothing is broadcast.
					switch (pushNotification.getApp_id()) {
					case 0:

						PushNotification.Message appMessage = pushNotification.getMessage();
						switch (sub_id) {
						// For an announcement the app id is rewritten to 1000 before the object is
						// broadcast, so receivers see 1000 rather than 0. Announcements without a
						// title are dropped.
						case 15:
							if (appMessage.getTitle() != null) {
								pushNotification.setApp_id(1000);
								contentText = appMessage.getSend_member_name() + getString(R.string.send_announcement);
								Noticeslist_bean noticesBean = new Noticeslist_bean();
								noticesBean.setAnnounce_id(String.valueOf(appMessage.getAnnounce_id()));
								noticesBean.setCreate_date(appMessage.getAdd_date());
								noticesBean.setTitle(appMessage.getTitle());
								intent.putExtra("NoticeBean", noticesBean);
								intent.putExtra("sendMemberName", appMessage.getSend_member_name());
								intent.setClass(PushServiceRemote.this, NoticeDetialAct.class);

							} else {
								return;
							}
							break;
						case 16:
							if (appMessage != null && appMessage.getMember_name() != null) {
								contentText = appMessage.getMember_name() + getString(R.string.join_the_group)
										+ appMessage.getGroup_name();
								intent.setClass(PushServiceRemote.this, ContactsAct.class);
							}
							// group join notices are not shown
							return;
						case 26: // 数据中心共享消息
							intent.setClass(PushServiceRemote.this, Schedule2Activity.class);
							// Shared-folder events are rebroadcast with app id 998. The text
							// depends on the message type 1 to 9, and any other type drops the
							// event.
							pushNotification.setApp_id(998);
							switch (appMessage.getType()) {
							case 1:
								contentText = appMessage.getMember_name() + getString(R.string.give_share_folder);
								break;
							case 2:
								contentText = appMessage.getMember_name()
										+ getString(R.string.cancle_to_you_share_folder);
								break;
							case 3:
								contentText = appMessage.getMember_name()
										+ getString(R.string.modify_to_you_share_folder);
								break;
							case 4:
								contentText = appMessage.getMember_name()
										+ getString(R.string.delete_to_you_share_folder);
								break;
							case 5:
								contentText = appMessage.getMember_name() + getString(R.string.all_to_you_share_folder);
								break;
							case 6:
								contentText = appMessage.getMember_name()
										+ getString(R.string.cancel_all_to_you_share_folder);
								break;
							case 7:
								 contentText = appMessage.getMember_name() + getString
								 (R.string.modify_to_your_folder);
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
							break;

						default:

							return;
						}
						break;

					// For document shares, the text depends on the sub id and, for 17 and 18, on
					// whether the item is a folder. The target is always DcumentAct with subId 18,
					// whatever the incoming sub id.
					case 4:
						PushNotification.Message documentMessage = pushNotification.getMessage();
						if (documentMessage != null && documentMessage.getMember_name() != null) {
							switch (sub_id) {
							case 16:
								if (documentMessage.getIs_folder() == 1) {
									contentText = documentMessage.getMember_name() + getString(R.string.share_document_)
											+ documentMessage.getDocuments_name();
								} else {
									contentText = documentMessage.getMember_name() + getString(R.string.share_document_)
											+ documentMessage.getDocuments_name();
								}
								break;
							case 17:
								if (documentMessage.getIs_folder() == 1) {
									contentText = documentMessage.getMember_name()
											+ getString(R.string.share_company_folder_)
											+ documentMessage.getDocuments_name();
								} else {
									contentText = documentMessage.getMember_name()
											+ getString(R.string.share_company_documents_)
											+ documentMessage.getDocuments_name();
								}
								break;
							case 18:
								if (documentMessage.getIs_folder() == 1) {
									contentText = documentMessage.getMember_name()
											+ getString(R.string.shared_folder_for_you)
											+ documentMessage.getDocuments_name();
								} else {
									contentText = documentMessage.getMember_name()
											+ getString(R.string.give_you_share_file)
											+ documentMessage.getDocuments_name();
								}
								break;
							default:
								return;
							}
							intent.setClass(PushServiceRemote.this, DcumentAct.class);
							intent.putExtra("subId", 18);
						} else {
							return; // 推送不显示
						}
						break;
					case 5:
						PushNotification.Message chatMessage = pushNotification.getMessage();
						// Chat sub ids 5 to 8 open Micro_chatAct. A named sender with any other
						// sub id returns, so only messages without a sender name reach the e-mail
						// case below.
						if (chatMessage != null && chatMessage.getMember_name() != null) {
							switch (sub_id) {
							case 5:
								contentText = chatMessage.getMember_name() + getString(R.string._review_you_chat_);
								break;
							case 6:
								contentText = chatMessage.getMember_name() + getString(R.string.reply_to_me);
								break;
							case 7:
								contentText = chatMessage.getMember_name() + getString(R.string._a_me);
								break;
							case 8:
								contentText = chatMessage.getMember_name() + getString(R.string.forwart_my_chat);
								break;
							default:
								return;
							}
							intent.setClass(PushServiceRemote.this, Micro_chatAct.class);
							break;
						}
						// without a sender name, falls through to the e-mail case
					case 6:
						PushNotification.Message emailMessage = pushNotification.getMessage();
						// The e-mail case requires a nonzero inbox id, which is passed on as a
						// string; for example 42 becomes "42", with emailTYPE 0.
						if (emailMessage != null && emailMessage.getMicromail_inbox_id() != 0) {
							contentText = emailMessage.getMember_name() + getString(R.string.sent_email_for_you);
							intent.setClass(PushServiceRemote.this, Act_EmailDetial.class);
							intent.putExtra("emailID", emailMessage.getMicromail_inbox_id() + "");
							intent.putExtra("emailTYPE", 0);
						} else {
							return;
						}
						break;
					case 3:
						// Attendance events require a leave member name. Sub ids 10, 11 and 12
						// share one text per type, 14 builds the text from the applicant and the
						// leave name, and any other sub id or type drops the event.
						PushNotification.Message clockingMessage = pushNotification.getMessage();
						if (clockingMessage != null && clockingMessage.getLeave_member_name() != null) {
							switch (sub_id) {
							case 10:
							case 11:
								switch (clockingMessage.getType()) {
								case 1: // 审批通过
									contentText = getString(R.string.your) + clockingMessage.getLeave_name()
											+ getString(R.string.been_application)
											+ clockingMessage.getLeave_member_name()
											+ getString(R.string.final_approved);
									break;
								case 2: // 审批驳回
									contentText = getString(R.string.your) + clockingMessage.getLeave_name()
											+ getString(R.string.been_application)
											+ clockingMessage.getLeave_member_name()
											+ getString(R.string.clocking_denial);
									break;
								case 3: // 审批中
									contentText = getString(R.string.your) + clockingMessage.getLeave_name()
											+ getString(R.string.been_application_ing)
											+ clockingMessage.getLeave_member_name()
											+ getString(R.string.review_ing);
									break;
								case 4: // 审批通过
									contentText = getString(R.string.your) + clockingMessage.getLeave_name()
											+ getString(R.string.been_application)
											+ clockingMessage.getLeave_member_name() + getString(R.string.approved);
									break;
								case 5: // 考勤监控推送
									contentText = getString(R.string.you_one_attendance_check_on);
									break;
								default:
									return;
								}
								break;
							case 12:
								// Only sub id 12 adds SINGLE_TOP, so an instance of ClockingAct
								// already on top receives the intent instead of a new one being
								// started.
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								switch (clockingMessage.getType()) {
								case 1: // 审批通过
									contentText = getString(R.string.your) + clockingMessage.getLeave_name()
											+ getString(R.string.been_application)
											+ clockingMessage.getLeave_member_name()
											+ getString(R.string.final_approved);
									break;
								case 2: // 审批驳回
									contentText = getString(R.string.your) + clockingMessage.getLeave_name()
											+ getString(R.string.been_application)
											+ clockingMessage.getLeave_member_name()
											+ getString(R.string.clocking_denial);
									break;
								case 3: // 审批中
									contentText = getString(R.string.your) + clockingMessage.getLeave_name()
											+ getString(R.string.been_application_ing)
											+ clockingMessage.getLeave_member_name()
											+ getString(R.string.review_ing);
									break;
								case 4: // 审批通过
									contentText = getString(R.string.your) + clockingMessage.getLeave_name()
											+ getString(R.string.been_application)
											+ clockingMessage.getLeave_member_name() + getString(R.string.approved);
									break;
								case 5: // 考勤监控推送
									contentText = getString(R.string.you_one_attendance_check_on);
									break;
								default:
									return;
								}
								break;
							case 14:
								contentText = clockingMessage.getLeave_member_name()
										+ getString(R.string.applications) + clockingMessage.getLeave_name();
								break;
							default:
								return;
							}
							intent.setClass(PushServiceRemote.this, ClockingAct.class);
							// The raw sub id is passed to ClockingAct, and the date extra is added
							// only when the message carries one.
							intent.putExtra("subId", pushNotification.getSub_id());

							if (pushNotification.getMessage().getChecking_unusual_apply_date() != null) {
								intent.putExtra("date", pushNotification.getMessage().getChecking_unusual_apply_date());
							}
						} else {
							return; // 推送不显示
						}
						break;
					case 13:
						PushNotification.Message taskMessage = pushNotification.getMessage();
						// Task events need a nonzero task id and non-null content. Unlike the
						// other cases, an unknown sub id does not drop the event; it is posted
						// with the default text.
						if (taskMessage != null && taskMessage.getTask_id() != 0 && taskMessage.getContent() != null) {
							switch (sub_id) {
							case 33: // 任务完成
								contentText = taskMessage.getMember_name() + getString(R.string.finish_task)
										+ taskMessage.getContent();
								break;
							case 34: // 任务撤销
								contentText = taskMessage.getMember_name() + getString(R.string.assiged_task_you)
										+ taskMessage.getContent() + getString(R.string.been_cancel);
								break;
							case 29:
								contentText = taskMessage.getMember_name() + getString(R.string.assiged_task_you)
										+ taskMessage.getContent() + getString(R.string.need_in)
										+ taskMessage.getEnd_date() + getString(R.string.complete_begain);
								break;
							case 32:
								contentText = taskMessage.getMember_name() + getString(R.string.assigned_new_task_you)
										+ taskMessage.getContent();
								break;
							case 31:
								contentText = taskMessage.getMember_name() + getString(R.string.assigned_new_task_you)
										+ taskMessage.getContent() + getString(R.string.need_in)
										+ taskMessage.getEnd_date() + getString(R.string.complete_begain);
								break;
							default:
								break;
							}
							intent.setClass(PushServiceRemote.this, TaskAct.class);
						} else {
							return; // 推送不显示
						}
						break;
					case 15:
						PushNotification.Message todoMessage = pushNotification.getMessage();
						// To-do events need a nonzero to-do list id and content. Their text is a
						// fixed prefix followed by the content.
						if (todoMessage != null && todoMessage.getTodolist_id() != 0 && todoMessage.getContent() != null) {
							contentText = getString(R.string.you_new_todo_list_) + todoMessage.getContent();
							intent.setClass(PushServiceRemote.this, ToDoListAct.class);
						} else {
							return; // 推送不显示
						}
						break;
					case 9:
						PushNotification.Message salarySheetMessage = pushNotification.getMessage();
						// Salary sheets need a sender name, a nonzero wage id and content. The
						// wage id is passed on so the detail screen can open that sheet.
						if (salarySheetMessage != null && salarySheetMessage.getMember_name() != null
								&& salarySheetMessage.getWage_id() != 0 && salarySheetMessage.getContent() != null) {
							contentText = salarySheetMessage.getMember_name() + getString(R.string.send_to_you)
									+ salarySheetMessage.getContent();
							intent.setClass(PushServiceRemote.this, SalarysheetDetialAct.class);
							intent.putExtra("wage_id", salarySheetMessage.getWage_id());
						} else {
							return; // 推送不显示
						}
						break;
					case 14:
						PushNotification.Message meetingMessage = pushNotification.getMessage();
						if (meetingMessage != null) {
							// The meeting id extra is set before the type is checked, but the
							// intent is discarded if the type is not 1 to 6.
							intent.setClass(PushServiceRemote.this, MeetingDetialAct.class);
							intent.putExtra("meeting_id", meetingMessage.getMeeting_id());
							switch (meetingMessage.getType()) {
							case 1: // 邀请
								contentText = meetingMessage.getMember_name()
										+ getString(R.string.invite_you_attend_meeting);
								break;
							case 2: // 同意
								contentText = meetingMessage.getMember_name()
										+ getString(R.string.agreed_you_in_meeting);
								break;
							case 3: // 拒绝
								contentText = meetingMessage.getMember_name()
										+ getString(R.string.refushing_you_in_meeting);
								break;
							case 4: // 延期
								contentText = meetingMessage.getMember_name() + getString(R.string.delay_meeting);
								break;
							case 5: // 撤销
								contentText = meetingMessage.getMember_name() + getString(R.string.cancel_meeting);
								break;
							case 6: // 撤销发给其他参会人
								contentText = meetingMessage.getMember_name()
										+ getString(R.string.cancel_in_your_meeting);
								break;
							default:
								return;
							}

						} else {
							return; // 推送不显示
						}
						break;
					case 18:
						PushNotification.Message legworkMessage = pushNotification.getMessage();
						if (legworkMessage != null) {
							// Field-work sub ids 45 and 46 are passed as the "action" extra to
							// LegWorkActivity; any other sub id drops the event.
							switch (sub_id) {
							case 45:
								intent.setClass(PushServiceRemote.this, LegWorkActivity.class);
								contentText = legworkMessage.getMember_name() + getString(R.string.field_message_send_toyou);
								intent.putExtra("action", 45);
								break;
							case 46:
								intent.setClass(PushServiceRemote.this, LegWorkActivity.class);
								contentText = legworkMessage.getMember_name() + getString(R.string.distribute_order_toyou);
								intent.putExtra("action", 46);
								break;
							default:
								return;
							}

						} else {
							return; // 推送不显示
						}
						break;
					default:
						return;
					}

					// Reached only through a break from one of the cases above, with contentText
					// and the intent's target class already chosen.
					popupMessage(pushNotification, contentText, intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Posts a notification whose tap opens the given intent, then broadcasts the parsed object
	 * inside the app. Request code 0 with FLAG_UPDATE_CURRENT means notifications for the same
	 * target activity share one PendingIntent, whose extras are replaced by the newest, so tapping
	 * an older one opens with the latest extras.
	 */
	@SuppressLint("NewApi")
	private void popupMessage(final PushNotification pushNotification, String contentText, Intent pendingIntent) {
		Notification notification = new Notification.Builder(PushServiceRemote.this)
				.setTicker(getString(R.string.you_new_message)).setContentTitle(getString(R.string.you_new_message))
				.setContentText(contentText).setSmallIcon(R.drawable.androidicon)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT))
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
				.setVibrate(new long[] { 300, 500 })
				.setLights(Color.GREEN, 300, 1000).getNotification();
		// Overwriting the defaults field keeps only the default sound. The explicit vibration
		// pattern and green light set above are then used instead of the system defaults for those
		// two.
		notification.defaults = Notification.DEFAULT_SOUND;
		NotificationUtil.notify(PushServiceRemote.this, notification);
		// The broadcast carries the notification object, including any app id rewritten above, and
		// setPackage keeps it inside this app.
		Intent intent = new Intent("cn.com.pelrovio.projectk.service.PushReceiver");
		intent.setPackage(getPackageName());
		intent.putExtra("notification", pushNotification);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		// Nothing is released here; the client is closed only in onUnbind or through the binder's
		// disconnect.
		debug("PushServiceRemote onDestroy");
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		debug("PushServiceRemote onUnbind");
		mPending = null;

		// A connection under way is dropped; the client's cleanup runs only while connected.
		// super.onUnbind returns false, so onRebind is not requested.
		if (mClient != null && mClient.isConnected()) {
			mClient.disconnect();
			// Listeners are removed only in this connected branch. The map keeps its entries, so a
			// later connect adds to the same map.
			Iterator<String> i = mPushCallBackMap.keySet().iterator();
			while (i.hasNext()) { // 获得key
				String eventName = i.next();
				mClient.removeListener(eventName, mPushCallBackMap.get(eventName));
				debug("removeListener pushCallBack " + eventName);
			}
		}
		return super.onUnbind(intent);
	}

	/**
	 * Logs every non-null message; the DEBUG flag is not consulted.
	 */
	void debug(String msg) {
		if (msg != null) {
			Log.i(TAG, msg);
		}
	}

}
