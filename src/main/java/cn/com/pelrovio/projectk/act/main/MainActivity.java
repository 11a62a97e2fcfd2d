/*
 * Hosts a four-tab main screen in which a bottom RadioGroup picks one of four fragments that share
 * one content frame, each tagged with its tab index, and switchFragment hides every other fragment
 * before showing or adding the chosen one. The toolbar title, navigation icon and options menu
 * follow mCurrentIndex, which is saved across recreation so the same tab is shown again. On the
 * meeting tab a ripple header opens a popup list whose choice goes to the meeting fragment and
 * decides whether the right-side menu appears. Creation also runs a version check and fetches the
 * message settings; a usable reply starts the push service and registers a receiver that posts a
 * notification for new private messages.
 */
package cn.com.pelrovio.projectk.act.main;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.pelrovio.projectk.AppConfig;
import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.person.PersonMessageAct;
import cn.com.pelrovio.projectk.act.person.PersonMessageList;
import cn.com.pelrovio.projectk.domain.MessageConfig;
import cn.com.pelrovio.projectk.domain.PmNotification;
import cn.com.pelrovio.projectk.domain.PushNotification;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.service.ActivityManager;
import cn.com.pelrovio.projectk.service.IRemotePushService;
import cn.com.pelrovio.projectk.service.PmPushReceiver;
import cn.com.pelrovio.projectk.service.PushReceiver;
import cn.com.pelrovio.projectk.service.PushServiceRemote2;
import cn.com.pelrovio.projectk.util.DisplayUtil;
import cn.com.pelrovio.projectk.util.NotificationUtil;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

import com.andexert.library.RippleView;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.selnetor.meeting.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity {
    
    private String tag = "MainActivity";
    
    private int [] tabIcons = {
        R.drawable.tab_homepage_selector,
        R.drawable.tab_recommend_selector,
        R.drawable.tab_schedule_selector,
        R.drawable.tab_more_selector
    };
    
    
    /**
     * Fragment 管理器
     */
    private FragmentManager mFragmentManager;

    private FragmentTransaction mTransaction;

    /**
     * 网络连接工具
     */
    private AQuery mAq;
    
    /**
     * A new animator is built on every header click, and the popup's dismiss listener reverses
     * whichever one is current, so the arrow turns back from 180 to 0 degrees.
     */
    private ObjectAnimator mRotateAnimator;
    
    RadioGroup mRadioGroup;
    
    Toolbar mToolbar;
    TextView mActionBarTitle;
    
    RippleView mRippleView;
    TextView mMeetingActionBarTitle;
    ImageView mImgArrow;
    
    
    
    protected String [] mTabTags;
    
    private String[] mTabNames;
    /**
     * Labels for the meeting popup; the adapter takes its row count and texts from this array,
     * while the click listener acts only on positions 0 to 6.
     */
    private String[] mMeetingItem;
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityManager.getInstant().saveActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout_2);
        initVariable();
        initView();
        initData();
        // On a fresh start mCurrentIndex is still 0, so the home fragment made in initVariable is
        // added under tag "0". On recreation the fragment manager has already restored the
        // fragments, so the user info is reloaded into GlobalVar, the saved index is read, and the
        // restored fragment with that tag is shown with the rest hidden instead of a second copy
        // being added.
        if(savedInstanceState == null)
        {
            switchFragment(mHomePageFragment, String.valueOf(mCurrentIndex));
        }else{
            // initView has already set the title from GlobalVar.UserInfo.member_name before this
            // reload runs.
            setUserInfo2GlobalVal();
            mCurrentIndex = savedInstanceState.getInt("index");
            Fragment initFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(mCurrentIndex));
            if(initFragment != null){
                switchFragment(initFragment, String.valueOf(mCurrentIndex));
            }
        }
        initListener();
    }



    /**
     * fragment 界面切换
     * @param targetFragment 目的 fragment
     * @param tag 目的 fragment 对应的tag 
     */
    private void switchFragment(Fragment targetFragment , String tag){
        // One transaction hides every fragment the manager holds except the target, then shows the
        // target if a fragment with this tag already exists or adds it to content_frame otherwise.
        // Callers pass the fragment they found under the same tag, so the fragment shown and the
        // one found are the same object.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        List<Fragment> fs = getSupportFragmentManager().getFragments();
      
        // The null check covers a manager that has no fragments yet and returns no list.
        if(fs != null){
            for(int i = 0; i < fs.size(); i++){
                Fragment f = fs.get(i);
                if(f.equals(targetFragment))continue;
                ft.hide(f);
                
            }
        }
        Fragment showFragment = getSupportFragmentManager().findFragmentByTag(tag);
        if(showFragment == null){
            ft.add(R.id.content_frame, targetFragment, tag);
        }else{
            ft.show(targetFragment);
          
        }
        // commit only schedules the transaction, and it runs later on the main thread, so the
        // hide, show and add steps are not yet applied when this method returns.
        ft.commit();
      
    }
    
    
    
    
    
   /**
    * Tab index, used both as the fragment tag and as the menu selector: 0 home, 1 schedule, 2
    * meeting, 3 settings. The radio ids do not follow this order, because rb_recommend maps to 2
    * and rb_schedule maps to 1.
    */
   private int mCurrentIndex;
   /**
    * Created in initVariable; the tab listener replaces each field with the instance found under
    * its tag. After recreation, each field therefore points at the restored fragment only once its
    * tab has been picked.
    */
   HomePageFragment mHomePageFragment;
   ScheduleFragment2 mScheduleFragment;
   MeetingFragment mMeetingFragment;
   SettingFragment mSettingFragment;
    
   // 底部 tap 切换
    RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            Log.e(tag, "onCheckedChanged");
            Fragment showFragment = null;
            // Every branch sets the index first, adjusts the toolbar widgets, then reuses the
            // fragment already tagged with that index or creates a new one.
            switch (checkedId) {
            case R.id.rb_home: {
                mCurrentIndex = 0;
                mRippleView.setVisibility(View.GONE);
                mActionBarTitle.setVisibility(View.VISIBLE);
                mActionBarTitle.setText(GlobalVar.UserInfo.member_name);
                mToolbar.setNavigationIcon(null);
                showFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(mCurrentIndex));
                if(showFragment == null) showFragment = new HomePageFragment();
                mHomePageFragment = (HomePageFragment) showFragment;
            }
                break;
            // The meeting tab swaps the plain title for the ripple header. Its text is set on the
            // hidden title view, and the header's click listener is attached again.
            case R.id.rb_recommend: {
                mCurrentIndex = 2;
                mRippleView.setVisibility(View.VISIBLE);
                mActionBarTitle.setVisibility(View.GONE);
                mRippleView.setOnClickListener(mOnClickListener);
                mActionBarTitle.setText("网络会议");
                mToolbar.setNavigationIcon(null);
                showFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(mCurrentIndex));
                if(showFragment == null) showFragment = new MeetingFragment();
                mMeetingFragment = (MeetingFragment) showFragment;
            }
                break;
            case R.id.rb_schedule: {
                // 日历
                mCurrentIndex = 1;
                mRippleView.setVisibility(View.GONE);
                mActionBarTitle.setVisibility(View.VISIBLE);

                mToolbar.setTitle("");
                mToolbar.setNavigationIcon(R.drawable.ic_main_today_2);

                showFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(mCurrentIndex));
                if(showFragment == null) showFragment = new ScheduleFragment2();
                mScheduleFragment = (ScheduleFragment2) showFragment;
                // An attached schedule fragment supplies its current year and month, with the two
                // unit strings placed between them; otherwise the title is formatted from its
                // mCurrentDateTime field.
                if (mScheduleFragment.isAdded()) {
                    // 此处用来设置当前日历的时间
                    mActionBarTitle.setText(mScheduleFragment.mCurrentYear + getString(R.string.schedule2_txt_18)
                            + mScheduleFragment.mCurrentMonth + getString(R.string.schedule2_txt_19));
                } else {
                    mActionBarTitle.setText(mScheduleFragment.mCurrentDateTime.format("YYYY年M月"));
                }
            }

                break;
            case R.id.rb_more: {
                // 设置
                mCurrentIndex = 3;
                mRippleView.setVisibility(View.GONE);

                mActionBarTitle.setVisibility(View.VISIBLE);
                mActionBarTitle.setText("设置");
                mToolbar.setNavigationIcon(null);
                showFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(mCurrentIndex));
                if(showFragment == null) showFragment = new SettingFragment();
                mSettingFragment = (SettingFragment) showFragment;
            }
                break;

            default:
                mCurrentIndex = 0;
                break;
            }
            // This asks the system to call onCreateOptionsMenu again, which reads mCurrentIndex,
            // so the index must be set before this line.
            invalidateOptionsMenu();
            switchFragment(showFragment, String.valueOf(mCurrentIndex));
        }
    };
    
    
    
    
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The menu resource is picked by tab. The meeting tab inflates its menu only while
        // mIsShowROptBtn is true, and settings returns false so no menu is shown there.
        switch (mCurrentIndex) {
        case 0:
            inflater.inflate(R.menu.main_home_menu, menu);
            break;
        case 1:
            inflater.inflate(R.menu.main_schedule_menu, menu);
            break;
        case 2:
            Log.i(tag, "MainActivity onCreateOptionsMenu 2");
            if(mIsShowROptBtn) inflater.inflate(R.menu.main_meeting_menu, menu);
            break;
        case 3:
            return false;
        }
        return true;
    }



    private void initData() {
        requestServer();
    }
    
    /**
     * 监听
     */
    private void  initListener(){
        mRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mRippleView.setOnClickListener(mOnClickListener);
    }
    
    
    /**
     * RippleView 点击事件
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // Only the ripple header is handled here: the arrow starts turning, then the popup
            // opens.
            case R.id.rippleview:
                rotateArrow();
                showPopWindow();
                break;
            }
        }
    };
    
    

    

    private void rotateArrow(){
        // The animation turns the arrow from 0 to 180 degrees over 200 ms, and the dismiss
        // listener plays the reverse.
        mRotateAnimator = ObjectAnimator.ofFloat(mImgArrow, "rotation",new float[]{0f, 180f});
        mRotateAnimator.setDuration(200);
        mRotateAnimator.start();
    }
    
    private PopupWindow mPopupWindow;
    
    private void showPopWindow(){
        // The popup is built once and reused. The list is measured with unspecified sizes, the
        // width is fixed at 140 dp and the height wraps its content. A background drawable is set
        // because a PopupWindow without one does not dismiss on outside touches.
        if(mPopupWindow == null){
            ListView mPopListView = (ListView) LayoutInflater.from(this).inflate(R.layout.schedule_auth_members_layout, null);
            mPopListView.setAdapter(popupListAdapter);
            mPopListView.setOnItemClickListener(mMeetingItemClickListener);
            mPopListView.measure(0, 0);
            mPopupWindow = new PopupWindow(this);
            
            mPopupWindow.setContentView(mPopListView);
            mPopupWindow.setWidth(DisplayUtil.dip2px(this, 140));
            mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                  // Runs however the popup closes, whether by an outside touch, the back key or an
                  // item click, so the arrow always returns to its rest angle.
                  mRotateAnimator.reverse();
                }
            });
        }
        mPopupWindow.setAnimationStyle(R.style.popupwindow_anim);
        // The x offset centres the popup under the toolbar. For example, a 1080 px toolbar and a
        // 420 px popup give 540 − 210 = 330.
        mPopupWindow.showAsDropDown(mToolbar, mToolbar.getWidth()/2 - mPopupWindow.getWidth()/2, 0);
    }
    
    /**
     * Runs on every onCreate, including recreation, so the version check and the message-settings
     * request are repeated each time.
     */
    private void requestServer(){
        VersionCheack.getInstance().cheackVersion(this, 0);
        loadMessageConfig();
    }
    
    
    
    /**
     * Reads the stored user JSON into GlobalVar. A missing string leaves GlobalVar unchanged, and
     * a parse error is printed and ignored.
     */
    private void setUserInfo2GlobalVal() {
        JSONObject jsonobj;
        String jsonStr = UserPreferenceUtil.getInstance().getUserInfo(this);
        if (jsonStr != null) {
            try {
                jsonobj = new JSONObject(jsonStr);
                GlobalVar.UserInfo.insertData(jsonobj);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
    
    
    
    /**
     * Creates a fresh instance of each fragment; the ones shown after recreation come from the
     * fragment manager instead, as onCreate and the tab listener show.
     */
    private void initVariable(){
        mAq = new AQuery(this);
        mMeetingItem = getResources().getStringArray(R.array.meeting_item);
        mFragmentManager = getSupportFragmentManager();
        mHomePageFragment = new HomePageFragment();
        mScheduleFragment = new ScheduleFragment2();
        mMeetingFragment = new MeetingFragment();
        mSettingFragment  = new SettingFragment();
        
    }
    
    
    /**
     * The toolbar title is cleared before setSupportActionBar so that only the custom title views
     * carry text.
     */
    private void initView(){
        mRadioGroup =(RadioGroup) findViewById(R.id.radiogroup); 
        mTabNames = getResources().getStringArray(R.array.main_tab_name);
        mTabTags = getResources().getStringArray(R.array.main_tab_tag);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mRippleView = (RippleView) findViewById(R.id.rippleview);
        mActionBarTitle = (TextView) findViewById(R.id.main_actionbar_title);
        mMeetingActionBarTitle = (TextView) findViewById(R.id.actionbar_title);
        mImgArrow = (ImageView) findViewById(R.id.actionbar_arrow);
        mToolbar.setTitle("");
        
        mActionBarTitle.setText(GlobalVar.UserInfo.member_name);
        
        setSupportActionBar(mToolbar);
    }
    
    
    
    
    /**
     * Rows are recycled through convertView, and each row shows the mMeetingItem entry at its
     * position.
     */
    private BaseAdapter popupListAdapter = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(MainActivity.this).inflate(R.layout.popup_item_members_layout, null);
            TextView textView = (TextView) convertView.findViewById(R.id.popup_item_title);
            textView.setText(mMeetingItem[position]);
            return convertView;
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public String getItem(int position) {
            return mMeetingItem[position];
        }
        
        @Override
        public int getCount() {
            return mMeetingItem.length;
        }
    };
    
    
    
    /**
     * Starts true, so the meeting tab shows its right menu by default. Popup positions 0, 1 and 6
     * set it to true, and 2 to 5 set it to false.
     */
    private boolean mIsShowROptBtn = true;
    
    
    private AdapterView.OnItemClickListener mMeetingItemClickListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Dismissing first also reverses the arrow. Positions outside 0 to 6 return before the
            // fragment is told or the menu is rebuilt.
            mPopupWindow.dismiss();
            switch (position) {
            case 0:
                //加入会议
                mMeetingActionBarTitle.setText(R.string.join_meetings);
                mIsShowROptBtn = true;
                break;
            case 1:
                //创建会议
                mMeetingActionBarTitle.setText(R.string.create_meetings);
                mIsShowROptBtn = true;
                break;
            case 2:
                // 分享会议
                mIsShowROptBtn = false;
                mMeetingActionBarTitle.setText(R.string.share_meetings);
                break;
            case 3:
                //普通纪要
                mIsShowROptBtn = false;
                mMeetingActionBarTitle.setText(R.string.submit_summarys);
                break;
            case 4:
                // 已申请纪要
                mIsShowROptBtn = false;
                mMeetingActionBarTitle.setText(R.string.apply_summarys);
                break;
            case 5:
                // 待我申请的纪要
                mIsShowROptBtn = false;
                mMeetingActionBarTitle.setText(R.string.apply_summarysbyme);
                break;
            case 6:
                //加入网络会议
                mMeetingActionBarTitle.setText(R.string.join_net_meeting);
                mIsShowROptBtn = true;
                break;
            default:
                return;
            }
            // The fragment receives the same position as the popup row, and the menu is then
            // rebuilt to match the new flag.
            mMeetingFragment.selectItem(position);
            invalidateOptionsMenu();
        }
    };
    
    
    
    /**
     * Passes each broadcast push notification to NotificationUtil, and is used only by the
     * receiver that registerPushReiceiver creates.
     */
    private PushReceiver.ReceiveCallBack mReceiveCallBack = new PushReceiver.ReceiveCallBack() {
        @Override
        public void onReceiverCallBackListener(PushNotification notification) {
            NotificationUtil.getInstance(MainActivity.this).addPushNotification(notification);
        }
    };
    
    private PushReceiver mReceiver;
    
    
    /**
     * Sends the login token to the message-settings address, and only an HTTP 200 reply with a
     * body is processed. An empty "data" field shows the server message for its "code". Otherwise
     * the data, unless it is "[]", is parsed into a MessageConfig, saved raw through AppConfig,
     * sent to PushServiceRemote2 as the "message_config" extra, and followed by registration of
     * the private-message receiver. A missing key makes getString throw JSONException, which is
     * printed and ignored.
     */
    void loadMessageConfig(){
        HashMap<String, String> params = new HashMap<String,String>();
        params.put("token", Login_util.getInstance().getToken(this));
        mAq.ajax(HttpAddress.MESSAGE_CONFIG, params, String.class,new AjaxCallback<String>(){
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                if(status.getCode() == 200){
                    if(object !=null){
                        // The reply text is stripped of U+FEFF byte-order marks so that a leading
                        // mark does not break JSON parsing.
                        object = object.replace("\uFEFF", "");
                    }else{
                        return;
                    }
                    
                    try {
                        JSONObject jsonObject = new JSONObject(object);
                        if(jsonObject.getString("data") == null || jsonObject.getString("data").equals("")){
                            if(jsonObject != null && jsonObject.getString("code")!= null){
                                ShowServiceMessage.Show(MainActivity.this, jsonObject.getString("code"));
                            }
                        }else{
                            String dataString = jsonObject.getString("data");
                            // "[]" is an empty list, which is treated the same as no settings.
                            if(dataString !=null && !"".equals(dataString) && !"[]".equals(dataString)){
                                MessageConfig config = MessageConfig.json2Obj(dataString);
                                if(config != null){
                                    AppConfig.setPushConfig(MainActivity.this, dataString);
                                    Intent intent = new Intent(MainActivity.this,PushServiceRemote2.class);
                                    intent.putExtra("message_config", config);
                                    MainActivity.this.startService(intent);
                                    registerPmReiceiver();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    
    private void registerPushReiceiver(){
        mReceiver = new PushReceiver(mReceiveCallBack);
        IntentFilter filter = new IntentFilter("cn.com.pelrovio.projectk.service.PushReceiver");
        registerReceiver(mReceiver, filter);
    }
    
    /**
     * For a non-null notification, and only while ActivityManager holds no PersonMessageAct, a
     * system notification is posted that opens PersonMessageList with FLAG_ACTIVITY_CLEAR_TOP. A
     * PushNotification with app and sub id 999, carrying the send date and sender id, is then
     * added to NotificationUtil like other pushes.
     */
    private void registerPmReiceiver(){
        mPmReceiver = new PmPushReceiver();
        mPmReceiver.setReceiveCallBack(new PmPushReceiver.ReceiveCallBack() {
            @SuppressLint("NewApi")
            @Override
            public void onReceiveCallBack(PmNotification notification) {
                if(notification != null){
                    if(ActivityManager.getInstant().getActivity(PersonMessageAct.class)==null){
                        Intent intent = new Intent(MainActivity.this,PersonMessageList.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The pending intent uses request code 0 with FLAG_UPDATE_CURRENT, so each
                        // new notification updates the same pending intent instead of making
                        // another.
                        Notification noti  = new Notification.Builder(MainActivity.this)
                        .setTicker(getString(R.string.main_ticker_new_msg))
                        .setContentTitle(getString(R.string.main_content_new_msg))
                        .setContentText(notification.getFrom_member_name()+getString(R.string.main_contenttext_new_msg))
                        .setSmallIcon(R.drawable.androidicon)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(MainActivity.this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT))
                        .getNotification();
                        NotificationUtil.notify(MainActivity.this, noti);
                        
                        PushNotification n = new PushNotification();
                        n.setApp_id(999);
                        n.setSub_id(999);
                        n.getMessage().setSend_date(notification.getSend_date());
                        n.getMessage().setFrom_member_id(notification.getFrom_member_id());
                        NotificationUtil.getInstance(MainActivity.this).addPushNotification(n);
                    }
                }
            }
        });
        IntentFilter filter = new IntentFilter("cn.com.pelrovio.projectk.service.PmPushReceiver");
        registerReceiver(mPmReceiver, filter);
    }

    private PmPushReceiver mPmReceiver;

    /**
     * When bound, this turns the binder into IRemotePushService through the AIDL stub and stores
     * it on the application object. A disconnect does nothing, so the stored reference stays in
     * place.
     */
    ServiceConnection mSerrviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BaseApplication baseApplication = (BaseApplication) getApplication();
            IRemotePushService remotePushService = IRemotePushService.Stub.asInterface(service);
            baseApplication.setmPushService(remotePushService);
        }
    };


    /**
     * Only receivers that were created are unregistered. IllegalArgumentException, which Android
     * throws for a receiver that is not registered, is caught and ignored.
     */
    @Override
    protected void onDestroy() {
        Log.i("MainActivity", "MainActivity onDestroy");
        try {
            if(mReceiver !=null ){
                Log.i("MainActivity", "MainActivity onDestroy unregisterReceiver PushReceiver");
                unregisterReceiver(mReceiver);
            }
            if(mPmReceiver != null ){
                Log.i("MainActivity", "MainActivity onDestroy unregisterReceiver mPmReceiver");
                unregisterReceiver(mPmReceiver);
            }
        } catch (IllegalArgumentException e) {
        }
        super.onDestroy();
    }

    /**
     * Asks for confirmation; OK dismisses the dialog and finishes this activity, and cancel only
     * closes the dialog.
     */
    private void showExitDialog() {
        M_Dialog mDialog = new M_Dialog(this);
        mDialog.setTitle(getString(R.string.main_exit_title));
        mDialog.setMessage(R.string.main_dialog_exit_msg);
        mDialog.setOK(R.string.determine, new M_Dialog.M_DialogClick() {

            @Override
            public void click(Dialog dialog, View v) {
                dialog.dismiss();
                MainActivity.this.finish();
            }
        });

        mDialog.setCancel(R.string.cancel,new M_Dialog.M_DialogClick() {
            
            @Override
            public void click(Dialog dialog, View v) {
                dialog.dismiss();
            }
        });
        mDialog.show();
    }
    
    /**
     * The index saved here is what onCreate reads to show the same tab again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", mCurrentIndex);
    }
    /**
     * Only logs; the new intent is not passed to setIntent, so getIntent still returns the one
     * that started the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("MainActivity", "MainActivity onNewIntent");
    }
}
