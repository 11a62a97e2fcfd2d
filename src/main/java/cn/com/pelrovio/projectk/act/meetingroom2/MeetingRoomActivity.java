/*
 * Shows two meeting-room pages under one toolbar: all rooms, and the user's own reservations. The
 * toolbar title works as a drop-down. Tapping it rotates the arrow and opens a popup list built
 * from mHeadItem. Picking a row closes the popup, which turns the arrow back, then records the row
 * index and passes that index to switchFragment as the fragment tag. switchFragment hides every
 * other attached fragment and either adds or shows the chosen one. The index is saved with the
 * instance state and, after a restore, is used to find the visible fragment again by its tag.
 */
package cn.com.pelrovio.projectk.act.meetingroom2;

import android.animation.ObjectAnimator;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.pelrovio.projectk.util.DisplayUtil;

import com.selnetor.meeting.R;

import java.util.Arrays;
import java.util.List;

public class MeetingRoomActivity extends ActionBarActivity {
    private static final String TAG = "MeetingRoomActivity";
    public static final int MEETING_ROOM_APP_ID = 19;
    private Toolbar mToolbar;
    private View mTitleWrapper;
    private TextView mTxtTitle;
    private ImageView mImgArrow;
    /**
     * Row order fixes the meaning of a popup position: that position is both the case in
     * mMeetingItemClickListener and the fragment tag, so 0 is all rooms and 1 is my reservations.
     */
    private List<String> mHeadItem = Arrays.asList("全部会议室", "我的预约");
    private PopupWindow mPopupWindow;
    /**
     * Starts at 0, so the first page is tagged "0". It is written to the saved state under "index"
     * and read back in onCreate.
     */
    private int mCurrentIndex;
    private AllMeetingRoomFragment mAllMeetingRoomFragment;
    private MyReserveFragment mMyReserveFragment;
    /**
     * Kept in a field so the popup's dismiss listener can reverse the same rotation that opened
     * it.
     */
    private ObjectAnimator mRotateAnimator;
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.actionbar_wrapper:
                    rotateArrow();
                    showPopWindow();
                    break;
            }
        }
    };
    /**
     * head title click
     */
    private AdapterView.OnItemClickListener mMeetingItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Dismissing first fires the dismiss listener, which rotates the arrow back before the
            // page changes.
            mPopupWindow.dismiss();
            mCurrentIndex = position;
            // The adapter lists exactly two rows, so only these two cases can occur.
            switch (position) {
                case 0:
                    switchFragment(mAllMeetingRoomFragment, String.valueOf(mCurrentIndex));
                    mTxtTitle.setText("全部会议室");
                    break;
                case 1:
                    switchFragment(mMyReserveFragment, String.valueOf(mCurrentIndex));
                    mTxtTitle.setText("我的预约");
                    break;
            }
        }
    };
    private BaseAdapter popupListAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mHeadItem.size();
        }

        @Override
        public String getItem(int position) {
            return mHeadItem.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so the layout is inflated only when none is given, and the label is
            // always reset so a recycled row never keeps an old label.
            if (convertView == null)
                convertView = LayoutInflater.from(MeetingRoomActivity.this).inflate(R.layout.popup_item_members_layout, null);
            TextView textView = (TextView) convertView.findViewById(R.id.popup_item_title);
            textView.setText(mHeadItem.get(position));
            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.replace_holder_layout);
        initVariable();
        initView();
        initListener();
        // Made on every start: after a restore, switchFragment shows the fragment found under the
        // tag instead, and one never shown before is added from these.
        mAllMeetingRoomFragment = new AllMeetingRoomFragment();
        mMyReserveFragment = new MyReserveFragment();
        if (savedInstanceState == null) {
            switchFragment(mAllMeetingRoomFragment, String.valueOf(mCurrentIndex));
        } else {
            mCurrentIndex = savedInstanceState.getInt("index");
            // The fragment manager re-creates restored fragments with their tags, so looking up
            // the saved index finds the page that was visible; if the lookup returns null, nothing
            // is switched.
            Fragment showFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(mCurrentIndex));
            // switchFragment also hides every other restored fragment, so only this one stays
            // visible.
            if (showFragment != null) switchFragment(showFragment, String.valueOf(mCurrentIndex));
        }
    }

    private void initListener() {
        mTitleWrapper.setOnClickListener(mOnClickListener);
    }

    private void initVariable() {

    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitleWrapper = findViewById(R.id.actionbar_wrapper);
        mTxtTitle = (TextView) findViewById(R.id.actionbar_title);
        mImgArrow = (ImageView) findViewById(R.id.actionbar_arrow);

        mToolbar.setTitle("");
        mTxtTitle.setText("全部会议室");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
    }

    /**
     * Each tap builds a new 0 to 180 degree, 200 ms animator and stores it, so the dismiss
     * listener always reverses the latest one and the arrow ends at 0.
     */
    private void rotateArrow() {
        mRotateAnimator = ObjectAnimator.ofFloat(mImgArrow, "rotation", 0, 180);
        mRotateAnimator.setDuration(200);
        mRotateAnimator.start();
    }

    private void showPopWindow() {
        // The popup is built once, on the first tap, and reused on later taps.
        if (mPopupWindow == null) {
            ListView mPopListView = (ListView) LayoutInflater.from(this).inflate(R.layout.schedule_auth_members_layout, null);
            mPopListView.setAdapter(popupListAdapter);
            mPopListView.setOnItemClickListener(mMeetingItemClickListener);
            mPopListView.measure(0, 0);
            mPopupWindow = new PopupWindow(this);
            mPopupWindow.setContentView(mPopListView);
            // The fixed width of 140 dp is converted to pixels here and is read again when the
            // popup is centred below the toolbar.
            mPopupWindow.setWidth(DisplayUtil.dip2px(this, 140));
            mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Outside touches, focus and a non-null background together let a tap outside the
            // popup, or the back key, dismiss it; on older platform versions a background is
            // needed for this.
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
        // Centres the popup under the toolbar. For example, a 1080 px toolbar and a 420 px popup
        // give an x offset of 540 − 210 = 330, so the popup spans 330 to 750.
        mPopupWindow.showAsDropDown(mToolbar, mToolbar.getWidth() / 2 - mPopupWindow.getWidth() / 2, 0);
    }

    /**
     * 切换fragment
     *
     * @param showFragment
     */
    private void switchFragment(Fragment showFragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // This list can be null before any fragment is attached, hence the null check; every
        // attached fragment except the target is queued to hide.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (!fragment.equals(showFragment)) transaction.hide(fragment);
            }
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        // The tag decides between add and show: a fragment is only added the first time its tag is
        // seen, and after that the one held under the tag is shown.
        if (fragment == null) {
            transaction.add(R.id.place_holder, showFragment, tag);
        } else transaction.show(fragment);
        // commit queues the transaction, so the hide, add and show take effect together once the
        // manager runs it.
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", mCurrentIndex);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is the navigation icon set in initView, and tapping it closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
