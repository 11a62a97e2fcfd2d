/*
 * Shows one meeting room's bookings for a single day under a swipeable week strip, and lets the
 * user switch rooms or jump to today. onCreate reads the Intent, builds four reusable week rows
 * that the pager cycles through by position modulo four, and fetches the chosen date. Tapping a
 * day cell, settling a user swipe or pressing today moves the single visible indicator dot and
 * updates the month header; the cell tap, the user-swipe settle and the today button then call
 * loadData. loadData posts the token and date, keeps every returned meeting in mMeetingDetailsAll
 * and lists only those whose room id matches meeting_room_id. Picking a room in the title popup
 * refilters that stored list without a new request.
 */
package cn.com.pelrovio.projectk.act.meetingroom2;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.clocking.InfiniteViewPager;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.meetingroom.CreateRoomActivity;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingDetail;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingRoom;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DisplayUtil;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import com.andexert.library.RippleView;
import com.selnetor.meeting.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingRoomDetailActivity extends ActionBarActivity {
    private String tag = MeetingRoomDetailActivity.class.getSimpleName();

    /*顶部主题*/
    private View mTitleWrapper;
    private TextView mTxtTitle;
    private RippleView mTxtToday; //今天
    private TextView mTxtSelectDate; //显示日期
    private Toolbar mToolbar;
    private ImageView mImgArrow;  //箭头

    /**
     * Column headers Sunday through Saturday, in the same order the rows fill their cells, since
     * every row starts on the Sunday of its week.
     */
    private String[] mWeeks = new String[]{"日", "一", "二", "三", "四", "五", "六"};
    private LinearLayout mWeekContainer;
    private InfiniteViewPager mWeekPager;
    private ListView mListView;

    private View mProgressBarWrapper; //loading
    private ProgressBar mProgressBar; //loading
    private TextView mTxtEmpty; //空白界面

    /**
     * date4j patterns: the first builds the year-month header, the second the day key used in view
     * tags and in the request's today parameter, matching the %Y-%m-%d output of Time.format.
     */
    private final String yyyymm = "YYYY年MM月";
    private final String yyyymmdd = "YYYY-MM-DD";

    private HttpUtils mHttpUtils;
    /**
     * Replaced on each successful load with every meeting the server returns for the date, across
     * all rooms; the room popup filters from it.
     */
    private List<MeetingDetail> mMeetingDetailsAll = new ArrayList<MeetingDetail>(); //会议室所有时间列表
    /**
     * The subset whose room id equals meeting_room_id, backing DetailItemAdapter; it is cleared
     * and refilled in place, so the adapter keeps reading the same list object.
     */
    private List<MeetingDetail> mMeetingDetails = new ArrayList<>(); //点击popwindow筛选好的会议集合
    public DetailItemAdapter mDetailItemAdapter;
    public List<MeetingRoom> mRooms = new ArrayList<MeetingRoom>();

    /**
     * Cursor for building the initial rows; each initDayViewPager call moves it to its week's
     * Sunday and then seven days on, so successive calls produce consecutive weeks.
     */
    private DateTime mTime; //WeekPager适配器需要的时间
    private DateTime mDateTimeToday; //日历今天日期
    private DateTime mCurrentSelectedDate; //记录下当前用户点击的那个日期

    public String meeting_room_id; //会议室ID
    public String meeting_name;//会议名称
    /**
     * Read from the scroll_to_millis extra, where 0 means no date was passed; a nonzero value is
     * multiplied by 1000 before Time.set, which takes milliseconds, so it is handled as seconds.
     */
    public long mScrollToDateMillis; //scroll to the day passed in

    //顶部日历viewpager
    private boolean mTopPagerIsAutoScroll; //是自动滚动还是用户滑动
    /**
     * Last page seen by onPageSelected, compared with the next page to tell a left move from a
     * right one; it holds 1000 until the first selection.
     */
    private int mTopPagerCurrentPage = 1000; //顶部Pager当前页码(页码应该是无限循环的，暂时用1000)
    private Time mSelectedDay = new Time();
    private ObjectAnimator mRotateAnimator; //箭头
    private PopupWindow mPopupWindow; //pop窗口
    private Time mToday = new Time();
    /**
     * The ring of four week rows shared by the pager adapter, onPageSelected and the today button;
     * page position p shows mDayViews.get(p % 4).
     */
    private ArrayList<View> mDayViews = new ArrayList<View>();
    private Calendar mCalendar = Calendar.getInstance();
    private WeekViewPagerAdapter mWeekViewAdapter; //WeekPager适配器
    /**
     * The one dot currently shown; each new selection hides it before showing the next, so it must
     * always point at the last dot made visible.
     */
    private View mCurrentIndicator; //星期Pager下面的圆点

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_room_detail_layout);
        // Order matters: initVariable sets mSelectedDay, mTime, meeting_name and mRooms, which
        // setView, initWeekPager and initListener read, and initData needs the views found by
        // initView before loadData changes them.
        initVariable(savedInstanceState);
        initView();
        initData();
        initListener();

    }

    private void initListener() {
        // With no room list the popup would have nothing to show, so the arrow is hidden and the
        // title gets no click listener; mRooms is null when the Intent lacks the rooms extra.
        if (mRooms == null || mRooms.size() == 0) {
            mImgArrow.setVisibility(View.GONE);
        } else {
            mTitleWrapper.setOnClickListener(mOnClickListener);
        }
        mTxtToday.setOnClickListener(mOnClickListener);

    }

    private void initData() {
        mDetailItemAdapter = new DetailItemAdapter();
        mListView.setAdapter(mDetailItemAdapter);
        // Loads the day chosen in initVariable: the passed date if one was given, otherwise now.
        loadData(mSelectedDay.format("%Y-%m-%d"));
    }

    private void initView() {
        mTitleWrapper = findViewById(R.id.actionbar_wrapper);
        mTxtTitle = (TextView) findViewById(R.id.actionbar_title);
        mTxtToday = (com.andexert.library.RippleView) findViewById(R.id.ripple_today);
        mTxtSelectDate = (TextView) findViewById(R.id.txt_date);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mImgArrow = (ImageView) findViewById(R.id.actionbar_arrow);
        mWeekContainer = (LinearLayout) findViewById(R.id.week_container);
        mWeekPager = (InfiniteViewPager) findViewById(R.id.week_pager);
        mListView = (ListView) findViewById(R.id.listview);
        mProgressBarWrapper = findViewById(R.id.progressbar_wrapper);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mTxtEmpty = (TextView) findViewById(R.id.txt_empty);
        setView();
    }

    private void setView() {
        mTxtSelectDate.setText(mSelectedDay.format("%Y年%m月"));
        mTxtTitle.setText(meeting_name);
        initToolbar();
        initWeekView();
        initWeekPager();
    }

    /**
     * 初始化Toolbar
     */
    private void initToolbar() {
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
    }


    private void initVariable(Bundle savedInstanceState) {
        mHttpUtils = BaseApplication.getInstance().getHttpUtils();
        mDateTimeToday = DateTime.today(TimeZone.getDefault());
        // Intent extras, including the room list and the target date, are read on every start;
        // a recreated activity keeps its Intent.
        meeting_room_id = getIntent().getStringExtra("meeting_room_id");
        meeting_name = getIntent().getStringExtra("meeting_room");
        mRooms = (List<MeetingRoom>) getIntent().getSerializableExtra("rooms");
        mScrollToDateMillis = getIntent().getLongExtra("scroll_to_millis", 0);
        // With no date passed, both the selected day and the pager cursor start at today.
        if (mScrollToDateMillis != 0) {
            mSelectedDay.set(mScrollToDateMillis * 1000);
            // mTime is rebuilt from the formatted day, so the date4j cursor carries only year,
            // month and day.
            mTime = new DateTime(mSelectedDay.format("%Y-%m-%d"));
        } else {
            mSelectedDay.setToNow();
            mTime = DateTime.today(TimeZone.getDefault());
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The title opens the room popup; the arrow turns 180 degrees now and turns back
                // when the popup is dismissed.
                case R.id.actionbar_wrapper:
                    rotateArrow();
                    showPopWindow();
                    break;
                // Jumps to today without moving the pager: the rows at the current page and its
                // two neighbours are rewritten in place with today's week and the weeks before and
                // after it, then today's meetings load.
                case R.id.ripple_today:
                    mCurrentSelectedDate = DateTime.today(TimeZone.getDefault());
                    mTxtSelectDate.setText(mCurrentSelectedDate.format(yyyymm));
                    if (mCurrentIndicator != null)
                        mCurrentIndicator.setVisibility(View.INVISIBLE);

                    for (int i = 2; i >= 0; i--) {//第一页是当前页，第二页是当前页-7天的那一页，第三页是当前页+7天的那一页
                        int instantiatePos = 0;
                        DateTime mDateTime = DateTime.today(TimeZone.getDefault());
                        switch (i) {
                            case 0:
                                // Same modulo mapping as the adapter, so these are the row objects
                                // attached at the current page and its two neighbours.
                                instantiatePos = mTopPagerCurrentPage % mDayViews.size();
                                break;
                            case 1:
                                instantiatePos = (mTopPagerCurrentPage - 1) % mDayViews.size();
                                mDateTime = mDateTime.minusDays(7);
                                break;
                            case 2:
                                instantiatePos = (mTopPagerCurrentPage + 1) % mDayViews.size();
                                mDateTime = mDateTime.plusDays(7);
                                break;
                        }

                        LinearLayout instantiateDayRow = (LinearLayout) mDayViews.get(instantiatePos);
                        // Here the row tag is a date inside the week rather than its Sunday;
                        // onPageSelected still works because it realigns to Sunday after shifting
                        // the tag by seven days.
                        instantiateDayRow.setTag(mDateTime.format("YYYY-MM-DD")); //标记已经跟新过了

                        //从周日开始填充数据
                        int todayDayOfWeek = mDateTime.getWeekDay();
                        // date4j numbers weekdays 1 for Sunday to 7 for Saturday, so 1 minus the
                        // weekday steps back to Sunday; for a Thursday, 5, dif is -4 and four days
                        // are subtracted.
                        int dif = 1 - todayDayOfWeek;
                        if (dif > 0) {
                            mDateTime = mDateTime.plusDays(Math.abs(dif));
                        } else if (dif < 0) {
                            mDateTime = mDateTime.minusDays(Math.abs(dif));
                        }
                        for (int j = 0; j < instantiateDayRow.getChildCount(); j++) {
                            LinearLayout dayCell = (LinearLayout) instantiateDayRow.getChildAt(j);

                            TextView txtDayCell = (TextView) dayCell.findViewById(R.id.day);
                            dayCell.setTag(mDateTime.format("YYYY-MM-DD"));
                            txtDayCell.setText(mDateTime.format("D"));

                            // Today is matched by year, month and day against mDateTimeToday and
                            // gets the accent colour; every other cell is reset to the plain
                            // colour because this row may have shown today before.
                            boolean inYear = mDateTime.getYear().equals(mDateTimeToday.getYear());
                            boolean inMonth = mDateTime.getMonth().equals(mDateTimeToday.getMonth());
                            boolean isToday = inMonth && inYear && mDateTime.getDay().equals(mDateTimeToday.getDay());
                            if (isToday) {
                                txtDayCell.setTextColor(Color.parseColor("#ff007ECC"));
                            } else {
                                txtDayCell.setTextColor(Color.parseColor("#ff333333"));
                            }
                            mDateTime = mDateTime.plusDays(1);
                        }
                    }
                    loadData(mDateTimeToday.format(yyyymmdd));
                    break;
            }
        }
    };

    private void rotateArrow() {
        // A new animator is built on each open, so the dismiss listener reverses the latest one,
        // from 180 back to 0 degrees.
        mRotateAnimator = ObjectAnimator.ofFloat(mImgArrow, "rotation", 0f, 180f);
        mRotateAnimator.setDuration(200);
        mRotateAnimator.start();
    }

    private void showPopWindow() {
        // Built on the first open and reused; it lists mRooms, which this class does not reassign
        // after initVariable, so the adapter needs no refresh.
        if (mPopupWindow == null) {
            ListView mPopListView = (ListView) LayoutInflater.from(this).inflate(R.layout.schedule_auth_members_layout, null);
            mPopListView.setAdapter(popupListAdapter);
            mPopListView.setOnItemClickListener(mRoomItemClickListener);
            mPopListView.measure(0, 0);
            mPopupWindow = new PopupWindow(this);
            mPopupWindow.setContentView(mPopListView);
            mPopupWindow.setWidth(DisplayUtil.dip2px(this, 140));
            mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Outside-touchable, focusable and a background drawable together let a tap outside or
            // the back key dismiss the window, which triggers the arrow reversal below.
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mRotateAnimator.reverse();
                }
            });
        }
        mPopupWindow.setAnimationStyle(R.style.popupwindow_anim);
        // The x offset centres the 140 dp window under the toolbar: for a 1080 px toolbar and a
        // 420 px window the offset is 540 - 210 = 330 px.
        mPopupWindow.showAsDropDown(mToolbar, mToolbar.getWidth() / 2 - mPopupWindow.getWidth() / 2, 0);
    }

    private void initWeekView() {  //星期选择布局
        // Each header cell has width 0 and weight 1, so the seven share the width equally and line
        // up with the seven weighted day cells below.
        for (int i = 0; i < mWeeks.length; i++) {
            TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.cell_header, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            textView.setTextSize(12);
            textView.setText(mWeeks[i]);
            params.weight = 1;
            params.setMargins(DisplayUtil.dip2px(this, 1), 0, DisplayUtil.dip2px(this, 1), 0);
            mWeekContainer.addView(textView, params);
        }
    }

    public void initWeekPager() {
        //默认准备4个View，添加到指示器;
        for (int i = 0; i < 4; i++) {
            if (i == 3) { //第4页是指定日期的周的前一周
                if (mScrollToDateMillis != 0) {
                    mTime = new DateTime(mSelectedDay.format("%Y-%m-%d")).minusDays(7);
                } else {
                    mTime = DateTime.today(TimeZone.getDefault()).minusDays(7);
                }

            }
            LinearLayout dayViewRowContainer = initDayViewPager();
            mDayViews.add(dayViewRowContainer);
        }

        mWeekViewAdapter = new WeekViewPagerAdapter();
        mWeekPager.setAdapter(mWeekViewAdapter);
        mWeekPager.setOnPageChangeListener(topPageChangeListener);
    }

    public ViewPager.OnPageChangeListener topPageChangeListener = new ViewPager.OnPageChangeListener() {
        // Row at the page just selected; its tag is the date the neighbour's week is computed
        // from.
        private LinearLayout currentDayRow; //当前View所填充的维度数据
        // Neighbour row refilled in onPageSelected before the user can move onto it.
        private LinearLayout instantiateDayRow; //下一个将要显示的View的所填充的维度数据
        public DateTime mDateTime = DateTime.today(TimeZone.getDefault()); //默认是当前时间
        private boolean isSwipe; //是否触发用户滑动
        private String swipe; //是左滑还是右滑

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // isSwipe is cleared on every state change, so this runs only when onPageSelected
            // fired since the previous change, that is when a move has settled on a new page.
            if (state == ViewPager.SCROLL_STATE_IDLE && isSwipe == true) { //标记按下事件后才能触发后续事件
                Log.i("zj", "onPageScrollStateChanged 111111111");
                if (!mTopPagerIsAutoScroll) {//如果不是程序自动滚动
                    if (mCurrentIndicator != null)
                        mCurrentIndicator.setVisibility(View.INVISIBLE);
                    // After a user swipe the first cell, the Sunday, becomes the selected day: its
                    // dot is shown, its tag is parsed for the header and its meetings are loaded.
                    View mView = currentDayRow.getChildAt(0); //取到的是这个页面的第一条数据
                    mCurrentIndicator = mView.findViewById(R.id.indicator);
                    mCurrentIndicator.setVisibility(View.VISIBLE);
                    mCurrentSelectedDate = new DateTime(mView.getTag().toString());
                    mTxtSelectDate.setText(mCurrentSelectedDate.format(yyyymm));
                    loadData(mCurrentSelectedDate.format(yyyymmdd));
                } else {
                    Log.i("zj", "onPageScrollStateChanged 2222222222");
                    if (mCurrentIndicator != null)
                        mCurrentIndicator.setVisibility(View.INVISIBLE);
                    View mView = null;
                    // In the programmatic case only the dot moves, to Saturday after a left move
                    // and Sunday otherwise, and nothing is loaded.
                    if (swipe.equals("left")) { //左滑对初始页码进行操作
                        mView = currentDayRow.getChildAt(currentDayRow.getChildCount() - 1);
                    } else {
                        mView = currentDayRow.getChildAt(0);
                    }
                    mCurrentIndicator = mView.findViewById(R.id.indicator);
                    mCurrentIndicator.setVisibility(View.VISIBLE);
                }
                mTopPagerIsAutoScroll = false;
            }
            isSwipe = false;
        }

        @Override
        public void onPageSelected(int i) {
            Log.i("zj", "onPageSelected ====> " + i);
            // Maps the virtual page to one of the four rows, as the adapter does.
            int realPos = i % mDayViews.size(); //得到真实的页码
            currentDayRow = (LinearLayout) mDayViews.get(realPos);

            // A lower page than the last one means a move to the left, so the left row is prepared
            // with the week seven days earlier; otherwise the right row gets the week seven days
            // later.
            if (mTopPagerCurrentPage > i) { //左滑
                swipe = "left";
                int instantiatePos = (i - 1) % mDayViews.size(); //得到左面的View页码
                instantiateDayRow = (LinearLayout) mDayViews.get(instantiatePos);
                // For a row built by initDayViewPager or by this method the tag is its week's
                // Sunday, so the new tag is the Sunday one week away.
                String dateStr = currentDayRow.getTag().toString(); //从当前展示view的结构中得到第一条的时间集作为下一个View的摆放数据标准
                DateTime mDateTimeZero = new DateTime(dateStr);
                mDateTime = mDateTimeZero.minusDays(7); //当前View-7天作为左边View的开始日期
                instantiateDayRow.setTag(mDateTime.format(yyyymmdd));
            } else {
                swipe = "right";
                //右滑
                int instantiatePos = (i + 1) % mDayViews.size(); //得到右面View的页码
                instantiateDayRow = (LinearLayout) mDayViews.get(instantiatePos);
                String dateStr = currentDayRow.getTag().toString();
                DateTime mDateTimeZero = new DateTime(dateStr);
                mDateTime = mDateTimeZero.plusDays(7);
                instantiateDayRow.setTag(mDateTime.format(yyyymmdd));
            }
            //从周日开始填充数据
            int todayDayOfWeek = mDateTime.getWeekDay();
            // A tag written by the today button can be mid-week, so after the seven-day shift the
            // date is realigned to Sunday before the seven cells are filled.
            int dif = 1 - todayDayOfWeek;
            if (dif > 0) {
                mDateTime = mDateTime.plusDays(Math.abs(dif));
            } else if (dif < 0) {
                mDateTime = mDateTime.minusDays(Math.abs(dif));
            }
            for (int j = 0; j < instantiateDayRow.getChildCount(); j++) {
                LinearLayout dayCell = (LinearLayout) instantiateDayRow.getChildAt(j);

                TextView txtDayCell = (TextView) dayCell.findViewById(R.id.day);
                // Each cell's tag holds its own date; OnDayCellClickListener and the settle
                // handler parse it back into the selected day.
                dayCell.setTag(mDateTime.format("YYYY-MM-DD"));
                txtDayCell.setText(mDateTime.format("D"));

                boolean inYear = mDateTime.getYear().equals(mDateTimeToday.getYear());
                boolean inMonth = mDateTime.getMonth().equals(mDateTimeToday.getMonth());
                boolean isToday = inMonth && inYear && mDateTime.getDay().equals(mDateTimeToday.getDay());
                if (isToday) {
                    txtDayCell.setTextColor(Color.parseColor("#ff007ECC"));
                } else {
                    txtDayCell.setTextColor(Color.parseColor("#ff333333"));
                }

                mDateTime = mDateTime.plusDays(1);
            }
            // Recorded only after the direction test above, which must compare against the
            // previous page.
            mTopPagerCurrentPage = i; //及时记录页码
            isSwipe = true; //标记用户触发了滑动事件
        }
    };

    /**
     * Builds one seven-cell week row starting at the Sunday of mTime's week and leaves mTime on
     * the following Sunday, so the next call yields the next week.
     */
    private LinearLayout initDayViewPager() {
        //从周日开始填充数据
        int todayDayOfWeek = mTime.getWeekDay();
        mCalendar.add(Calendar.DAY_OF_MONTH, 1 - todayDayOfWeek);// 得到本周周日的时间
        int dif = 1 - todayDayOfWeek;
        if (dif > 0) {
            mTime = mTime.plusDays(Math.abs(dif));
        } else if (dif < 0) {
            mTime = mTime.minusDays(Math.abs(dif));
        }

        LinearLayout dayViewRowContainer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dayview_row, null);
        dayViewRowContainer.setTag(mTime.format("YYYY-MM-DD")); //把时间集套用在每个LinearLayout中，用来比较左右滑动创建的view和以及点击后标准日期集实例

        //设置每个日期
        for (int day = 0; day < 7; day++) {
            //设置今天是否与正在进行填充的日期对应，如果是，进行特殊标识
            boolean inYear = mTime.getYear().equals(mDateTimeToday.getYear());
            boolean inMonth = mTime.getMonth().equals(mDateTimeToday.getMonth());
            boolean isToday = inMonth && inYear && mTime.getDay().equals(mDateTimeToday.getDay());

            LinearLayout dayView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.main_schedule_week_item, null);
            TextView textView = (TextView) dayView.findViewById(R.id.day);
            View mIndicator = dayView.findViewById(R.id.indicator);
            dayView.setTag(mTime.format("YYYY-MM-DD"));
            dayView.setOnClickListener(new OnDayCellClickListener());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            // When a date was passed, its cell starts selected: the dot is shown and stored as
            // mCurrentIndicator, and it still gets the today colour if it is today; both formats
            // produce year-month-day joined by hyphens, so the strings compare directly.
            if (mScrollToDateMillis != 0 && mTime.format(yyyymmdd).equals(mSelectedDay.format("%Y-%m-%d"))) { //默认选中传入的那一天
                textView.setTextColor(Color.parseColor("#ff333333"));
                textView.setBackgroundColor(Color.WHITE);
                textView.setText(mTime.format("D"));
                mIndicator.setVisibility(View.VISIBLE);
                mCurrentIndicator = mIndicator;
                if (isToday) {
                    textView.setTextColor(Color.parseColor("#ff007ECC"));
                }
            } else if (isToday) {
                textView.setTextColor(Color.parseColor("#ff007ECC"));
                textView.setBackgroundColor(Color.WHITE);
                mIndicator.setVisibility(View.INVISIBLE);
            } else {
                textView.setTextColor(Color.parseColor("#ff333333"));
                textView.setBackgroundColor(Color.WHITE);
                mIndicator.setVisibility(View.INVISIBLE);
            }
            textView.setText(mTime.format("D"));
            dayViewRowContainer.addView(dayView, params);
            mTime = mTime.plusDays(1);
        }
        return dayViewRowContainer;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.meeting_add_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_add_meeting) {
            Intent intent = new Intent(this, CreateRoomActivity.class);
            intent.putExtra("room_name", meeting_name);
            intent.putExtra("room_id", meeting_room_id);
            startActivity(intent);
            finish();
        } else {
            flag = super.onOptionsItemSelected(item);
        }

        return flag;
    }

    /**
     * Shows the loading view and posts the token with the date as today; the room id is not sent,
     * so the response covers every room and the room filter is applied here. Callers pass the date
     * as YYYY-MM-DD.
     */
    void loadData(String date) {
        mProgressBarWrapper.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mTxtEmpty.setVisibility(View.GONE);
        final RequestParams params = new RequestParams();
        params.addBodyParameter("token", Login_util.getInstance().getToken(this));
        params.addBodyParameter("today", date);
        // Limits the HTTP helper to one request thread, so loads started by quick taps run one at
        // a time.
        mHttpUtils.configRequestThreadPoolSize(1);
        mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.MEETING_ROOM_DETAIL, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // On a network failure the spinner is swapped for the empty text while the wrapper
                // is left visible.
                Toast.makeText(MeetingRoomDetailActivity.this, R.string.error_connect, Toast.LENGTH_LONG).show();
                mProgressBar.setVisibility(View.GONE);
                mTxtEmpty.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A non-200 status, a nonzero code, empty data and a JSON error all end the same
                // way: wrapper shown, spinner hidden, empty text shown.
                if (responseInfo.statusCode != 200) {
                    Toast.makeText(MeetingRoomDetailActivity.this, R.string.error_connect, Toast.LENGTH_LONG).show();
                    mProgressBarWrapper.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    mTxtEmpty.setVisibility(View.VISIBLE);
                    return;
                } else {
                    try {
                        Log.i(tag, "result = " + responseInfo.result);
                        final JSONObject jsonObject = new JSONObject(responseInfo.result);
                        int code = jsonObject.getInt("code");
                        if (code != 0) {
                            // The code is read again as a string and handed to
                            // ShowServiceMessage.Show.
                            ShowServiceMessage.Show(MeetingRoomDetailActivity.this, jsonObject.getString("code"));
                            mProgressBarWrapper.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.GONE);
                            mTxtEmpty.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            // Stored before filtering, so a later room pick in the popup filters
                            // this newest result.
                            mMeetingDetailsAll = MeetingDetail.json2List(jsonObject.getString("data"));
                            if (mMeetingDetailsAll != null && mMeetingDetailsAll.size() != 0) {
                                mMeetingDetails.clear();
                                for (MeetingDetail detail : mMeetingDetailsAll) {
                                    // Ids are compared as strings because meeting_room_id comes
                                    // from an Intent extra or from String.valueOf in the room
                                    // click handler.
                                    if (String.valueOf(detail.meeting_room_id).equals(meeting_room_id)) {
                                        mMeetingDetails.add(detail);
                                    }
                                }
                                // Notified before the emptiness check, so a day with no meetings
                                // for this room clears the rows from the previous load.
                                mDetailItemAdapter.notifyDataSetChanged();
                                if (mMeetingDetails.isEmpty()) {
                                    mProgressBar.setVisibility(View.GONE);
                                    mTxtEmpty.setVisibility(View.VISIBLE);
                                    return;
                                }
                                // The loading view stays up for 500 ms after a successful
                                // response. Only then is it hidden.
                                mListView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressBarWrapper.setVisibility(View.GONE);
                                        mProgressBar.setVisibility(View.GONE);
                                        mTxtEmpty.setVisibility(View.GONE);
                                        mDetailItemAdapter.notifyDataSetChanged();
                                    }
                                }, 500);
                            } else {
                                mProgressBarWrapper.setVisibility(View.VISIBLE);
                                mProgressBar.setVisibility(View.GONE);
                                mTxtEmpty.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mProgressBarWrapper.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                        mTxtEmpty.setVisibility(View.VISIBLE);
                    }
                    return;
                }
            }
        });
    }

    /**
     * Reads mMeetingDetails directly, so whoever changes that list must call notifyDataSetChanged;
     * each row shows title, start, end, member name and loop type.
     */
    class DetailItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMeetingDetails.size();
        }

        @Override
        public MeetingDetail getItem(int position) {
            return mMeetingDetails.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: only a null convertView is inflated, and every field is
            // overwritten on each call, so no text from an earlier position remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(MeetingRoomDetailActivity.this).inflate(R.layout.meeting_room_detail_item, null);
            }

            TextView txtTitle = ViewHolderUtils.get(convertView, R.id.txt_title);
            TextView txtStartTime = ViewHolderUtils.get(convertView, R.id.txt_starttime);
            TextView txtEndTime = ViewHolderUtils.get(convertView, R.id.txt_endtime);
            TextView txtMemberName = ViewHolderUtils.get(convertView, R.id.txt_membername);
            TextView txtRepeat = ViewHolderUtils.get(convertView, R.id.txt_repeat);

            MeetingDetail meetingDetail = getItem(position);
            txtTitle.setText(meetingDetail.title);
            txtStartTime.setText(meetingDetail.start);
            txtEndTime.setText(meetingDetail.end);
            txtMemberName.setText(meetingDetail.member_name);
            txtRepeat.setText(meetingDetail.loop.loop_type);
            return convertView;
        }
    }

    /**
     * Lists mRooms by room name; its positions match mRooms indexes, which the room click handler
     * relies on.
     */
    private BaseAdapter popupListAdapter = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(MeetingRoomDetailActivity.this).inflate(R.layout.popup_item_members_layout, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.popup_item_title);
            textView.setText(getItem(position).getRoom_name());
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public MeetingRoom getItem(int position) {
            return mRooms.get(position);
        }

        @Override
        public int getCount() {
            return mRooms.size();
        }
    };

    private AdapterView.OnItemClickListener mRoomItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Switching rooms refilters the stored results locally without a request, so the list
            // shows the new room's meetings for the last loaded date.
            mPopupWindow.dismiss();
            mTxtTitle.setText(mRooms.get(position).getRoom_name());
            meeting_room_id = String.valueOf(mRooms.get(position).getMeeting_room_id());
            mMeetingDetails.clear();
            for (MeetingDetail detail : mMeetingDetailsAll) {
                if (String.valueOf(detail.meeting_room_id).equals(meeting_room_id)) {
                    mMeetingDetails.add(detail);
                }
            }
            mDetailItemAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Each day cell has its own instance; the clicked cell's tag gives the date, its dot replaces
     * the previous one, and that date is loaded.
     */
    class OnDayCellClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mCurrentIndicator != null)
                mCurrentIndicator.setVisibility(View.INVISIBLE);
            mCurrentIndicator = v.findViewById(R.id.indicator);
            String dateStr = v.getTag().toString(); //得到的是当前天组合的日期
            mCurrentIndicator.setVisibility(View.VISIBLE);
            mCurrentSelectedDate = new DateTime(dateStr);
            mTxtSelectDate.setText(mCurrentSelectedDate.format(yyyymm));
            loadData(mCurrentSelectedDate.format(yyyymmdd));
        }
    }


    /**
     * Reports Integer.MAX_VALUE pages but owns only the four rows in mDayViews; position p maps to
     * row p % 4.
     */
    private class WeekViewPagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return Integer.MAX_VALUE;//设置无限
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Four rows are one more than the three pages a ViewPager keeps attached with its
            // default offscreen limit of 1, so the row added here is not one still attached for
            // another page.
            final int realPos = position % mDayViews.size();
            ((ViewPager) container).addView(mDayViews.get(realPos));
            return mDayViews.get(realPos);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Removes by the same mapping; the row object stays in mDayViews and is added again
            // when its position returns.
            final int realPos = position % mDayViews.size();
            ((ViewPager) container).removeView(mDayViews.get(realPos));
        }
    }

}
