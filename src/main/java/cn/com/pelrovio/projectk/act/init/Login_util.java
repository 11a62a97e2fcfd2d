/*
 * Drives login against the HTTP service and keeps the session token for the rest of the app
 * through a lazily created singleton. A password login posts the credentials. If the server asks
 * for a company, a picker is shown and login runs again with the chosen id. On success enter2App
 * saves the username, the name list and "token~MD5(username)", and setUserInfo2GlobalVal then
 * loads the profile and opens MainActivity. A saved-token login opens the main screen without
 * asking for credentials only when the stored hash matches the stored username. The static
 * LoginToken caches the token for getToken and loginOut.
 */
package cn.com.pelrovio.projectk.act.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.selnetor.meeting.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login_util {
	/* 登陆所用的token */
	private static String LoginToken = null;
	/**
	 * Created inside a lock held on Basic_Util.class. The return reads the field outside that
	 * lock.
	 */
	private static Login_util instant=null;
	ListItemDialog listDialog;
	/**
	 * Set to true when a cached profile exists, then replaced by the result of insertData once the
	 * server profile arrives.
	 */
	private boolean hasUserInfoCake = false;
	private Login_util(){}
	public static Login_util getInstance(){
		synchronized (Basic_Util.class) {
			if(instant==null){
				instant=new Login_util();
			}
		}
		return instant;
	}
	/**
	 * 登陆webservice
	 * 
	 * @param un
	 * @param pw
	 * @param companyID
	 */
	public  void login(final String un, final String pw,
			final String companyID, final Activity act,final boolean isSave) {
		// The dialog is hidden on each error branch, before the company picker opens, or when the
		// profile request returns on success.
		ProgressDialogUtils.showProgress("登录中...", act);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("email", un.trim());
		params.put("password", pw.trim());
		params.put("source", "3");
		params.put("company_id", companyID);
		
		// Stored untrimmed and before the request is sent, so it keeps this value even when login
		// fails.
		GlobalVar.USER_EMAIL=un;
		
		AQuery aq = new AQuery(act);
		aq.ajax(HttpAddress.LOGIN, params, String.class,new AjaxCallback<String>(){
				@Override
				public void callback(String url, String str,AjaxStatus status) {
					// A null body means no usable response was received, so the user sees a
					// connection error and the flow stops.
					if(str==null){
						ProgressDialogUtils.hideProgress();
						Toast.makeText(act, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
						return;
					}
					JSONObject jsonObject;
					try {
						try {
							jsonObject = new JSONObject(str);
						} catch (JSONException e) {
							// Parsing is retried without the first character, so a body with a
							// single stray leading character still parses.
							jsonObject = new JSONObject(str.substring(1));
						}
						// 10007 需要选择公司
						if (jsonObject.getInt("code") != 0	&& jsonObject.getInt("code") != 10007) {
							ProgressDialogUtils.hideProgress();
							ShowServiceMessage.Show(act,jsonObject.getString("code"));
						} else {
							// Only code 10007 can reach this point as a non-zero code.
							if (jsonObject.getInt("code") != 0) {
								ProgressDialogUtils.hideProgress();
								// The company_info keys are company ids and the values are display
								// names. Both lists are filled in the same iteration, so a dialog
								// position maps back to its id. For example, with
								// {"12":"A","34":"B"}, tapping "B" logs in again with "34".
								JSONObject jobj = jsonObject.getJSONObject("data").getJSONObject("company_info");
								listDialog = new ListItemDialog(act);
								Iterator<String> Itkeys = jobj.keys();
								final List<String> keys = new ArrayList<String>();
								List<String> values=new ArrayList<String>();
								while (Itkeys.hasNext()) {
									String key = Itkeys.next();
									keys.add(key);
									values.add(jobj.getString(key));

								}
								String[] items=new String[values.size()];
								for (int y = 0; y < items.length; y++) {
									items[y] = values.get(y);
								}
								listDialog.setTitle(BaseApplication.getInstance().getString(R.string.dialog_title_select_company));
								listDialog.setItems(items,new AdapterView.OnItemClickListener(){
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										String companyID = keys.get(position);
										// Repeats the whole request with the same credentials and
										// isSave flag, now including the chosen company.
										login(un, pw, companyID, act, isSave);
										listDialog.dismiss();
									}
								});
								listDialog.show();
								return;
							}
							enter2App(jsonObject,un,pw,act,isSave);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ProgressDialogUtils.hideProgress();
					}
				}
			});
	}
	/**
	 * When isSave is false, "UN" is stored as "". The saved-token login can then never match the
	 * hash, so the login screen is shown next time. setNameList receives the username and password
	 * whatever isSave is. The token is stored as "token~MD5(un)", and commit writes it
	 * synchronously before the profile request starts.
	 */
	private void enter2App(JSONObject jsonObject,String un, String pw,Activity act,boolean isSave)throws JSONException{
		SharedPreferences preferences = UserPreferenceUtil.getInstance().getUserPreference(act);
		SharedPreferences.Editor edit = preferences.edit();
		if(isSave){
			edit.putString("UN", un);
		}else {
			edit.putString("UN", "");
		}

		UserPreferenceUtil.getInstance().setNameList(act,un,pw);

		LoginToken = jsonObject.getJSONObject("data").getString("token");
		edit.putString("TOKEN",
				LoginToken + "~"
						+ Basic_Util.getInstance().MD5_Encryption(un));
		edit.commit();

		setUserInfo2GlobalVal(act);
	}
	/**
	 * 已存VToken 登陆
	 * 
	 * @param act
	 */
	public void login(Activity act) {
		SharedPreferences preferences = UserPreferenceUtil.getInstance().getUserPreference(act);
		String un = preferences.getString("UN", null);
		// An empty or cleared token splits into a single element, so the length check sends the
		// user to the login screen. A stored value of "abc~hash" gives two parts.
		String[] strs = preferences.getString("TOKEN", "").split("~");
		if (un == null || strs.length == 0 || strs.length == 1) {
			act.startActivity(new Intent(act, LoginActivity.class));
			act.overridePendingTransition(R.anim.translate_show,	R.anim.translate_hide);
			act.finish();
		} else {
			// The second part must equal the MD5 of the saved username. A blank "UN" left by
			// isSave=false fails this test.
			if (Basic_Util.getInstance().MD5_Encryption(un).equals(strs[1])) {
				setUserInfo2GlobalVal(act);
				Intent intent = new Intent();
				intent.setClass(act, MainActivity.class);
				act.startActivity(intent);
				act.finish();
			} else {
				// The token is kept in memory so that getToken still works while the user
				// re-enters credentials.
				LoginToken = strs[0];
				act.startActivity(new Intent(act, LoginActivity.class));
				act.overridePendingTransition(R.anim.translate_show,	R.anim.translate_hide);
				act.finish();
			}
		}
	}
	/**
	 * 提供VToken的获取权限 将自行判断VToken是否存在
	 * 
	 * @param context
	 * @return
	 */
	public String getToken(Context context) {
		// Prefers the cached token. Otherwise it takes the stored value up to the first "~", and
		// returns "" when nothing is stored. After loginOut the stored value is "", so the result
		// is "" and the cache is read again on the next call.
		if (LoginToken == null || LoginToken.equals("")) {
			String token = UserPreferenceUtil.getInstance().getUserPreference(context).getString("TOKEN", null);
			if (token == null) {
				return "";
			}
			LoginToken = token.split("~")[0];
		}
		return LoginToken;
	}
	/**
	 * 退出时请调用 该函数
	 */
	public void loginOut(Context context) {
		SharedPreferences preferences = UserPreferenceUtil.getInstance().getUserPreference(context);
		SharedPreferences.Editor edit = preferences.edit();
		// Only the stored copy is cleared here. LoginToken in memory still holds the token, so
		// getToken below sends the current token with the logout request.
		edit.putString("TOKEN", "");
		edit.commit();

		AQuery aq=new AQuery(context);
		Map<String,Object> params=new HashMap<>();
		params.put("token", getToken(context));
		// The server's reply is ignored.
		aq.ajax(HttpAddress.LOGIN_OUT, params, String.class,new AjaxCallback<String>(){
			@Override
			public void callback(String url, String object_str,AjaxStatus status) {

			}
		});
	}
	/**
	 * 退出时 请调用该函数 清空相关缓存
	 */
	public void clearCountData(Context context){
		UserPreferenceUtil.getInstance().clearCountData(context);
	}

	public void clearCountData(Context context,String count){
		UserPreferenceUtil.getInstance().clearCountData(context,count);
	}
	/**
	 * 设置用户信息
	 * */

	private void setUserInfo2GlobalVal(final Activity context)  {
		final AQuery aq=new AQuery(context);
		String jsonStr=UserPreferenceUtil.getInstance().getUserInfo(context);
		if(jsonStr!=null){
			hasUserInfoCake =true;
			JSONObject jsonobj;
			try {
				jsonobj = new JSONObject(jsonStr);
				GlobalVar.UserInfo.insertData(jsonobj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", getInstance().getToken(context));
		params.put("source", "3");
		params.put("version", "21");
		aq.ajax(HttpAddress.GET_USERINFO, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object_str,AjaxStatus status) {
				// Called on every reply, including on the saved-token path, where no progress
				// dialog was shown.
				ProgressDialogUtils.hideProgress();
				if(object_str!=null){
					// The byte-order mark U+FEFF is removed before parsing.
					String s=object_str.replace("\ufeff","");
					JSONObject object;

					try {
						object = new JSONObject(s);
						if(object.getInt("code")==0){
							JSONObject jsonobj = object.getJSONObject("data");
							hasUserInfoCake =GlobalVar.UserInfo.insertData(jsonobj);

							UserPreferenceUtil.getInstance().setUserInfo(context, object.getString("data"));
							Intent intent=new Intent();
							intent.setClass(context, MainActivity.class);
							context.startActivity(intent);
							context.finish();
						}else{
							ShowServiceMessage.Show(context, object.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});
	}



	/**登出的监听接口*/
	public interface LoginOutSucessListener{
		/**登出成功*/
		void sucess();
	}

}
