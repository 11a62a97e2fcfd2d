/*
 * Shows the document center as one fragment container under a toolbar; tapping its title opens a
 * drop-down of four pages: company, my, collected and shared-to-me documents. initVariable builds
 * all four Document_list fragments once, and selectItem maps a page index to a fragment, puts it
 * into R.id.place_holder and sets the title. mCurrentIndex is the shared state: it is saved across
 * recreation, decides whether the add menu is inflated, and routes the add action to the company
 * or my document list. Tapping the title rotates the arrow and opens the popup, and dismissing the
 * popup rotates the arrow back.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.animation.ObjectAnimator;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.pelrovio.projectk.service.ActivityManager;
import cn.com.pelrovio.projectk.util.DisplayUtil;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.imageview.Effect_shade_ImageView;
import com.selnetor.meeting.R;

import java.util.Arrays;
import java.util.List;

public class DcumentAct2 extends ActionBarActivity {
    public static final int MY_DOCUMENT_ID = 0; // 我的文档
    public static final int COM_DOCUMENT_ID = 1; // 公司文档

    public static final int APP_ID_DOCUEMNT = 4;
    public static final int SUB_ID_MY_DOCUMENT = 16;
    public static final int SUB_ID_COM_DOCUMENT = 17;
    public static final int SUB_ID_SHARED_TO_ME = 18;

    /**
     * Created eagerly in initVariable, so selectItem never sees a null fragment.
     */
    private Document_list my_document, com_document, collect_document, sharetome_document;

    private AQuery aq;

    private Effect_shade_ImageView userimage;

    public static final int MY_SAVE = 0; //我的收藏

    public int mAppId = APP_ID_DOCUEMNT;

    private Toolbar mToolbar;
    private View mTitleWrapper;
    private TextView mTxtTitle;
    private ImageView mImgArrow;
    private PopupWindow mPopupWindow;
    private ObjectAnimator mRotateAnimator;
    /**
     * Index of the page shown: 0 company, 1 my, 2 collection, 3 shared. Defaults to 0.
     */
    private int mCurrentIndex;

    /**
     * The order must match the cases in selectItem, since a popup row's position is passed
     * straight to it.
     */
    private List<String> mHeadItem = Arrays.asList("公司文档", "我的文档", "我的收藏", "共享给我");

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the title wrapper is registered with this listener.
            switch (v.getId()) {
                case R.id.actionbar_wrapper:
                    rotateArrow();
                    showPopWindow();
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener mMeetingItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Dismissing first triggers the arrow reversal. invalidateOptionsMenu then rebuilds
            // the toolbar menu, so the add action appears only for indices 0 and 1.
            mPopupWindow.dismiss();
            selectItem(position);
            invalidateOptionsMenu();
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
            if (convertView == null) {
                // A recycled row is reused, and only its title text is replaced.
                convertView = LayoutInflater.from(DcumentAct2.this).inflate(R.layout.popup_item_members_layout, null);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.popup_item_title);
            textView.setText(mHeadItem.get(position));
            return convertView;
        }
    };

    private Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            if (menuItem.getItemId() == android.R.id.home){
                finish();
                return true;
            }
            // The add action starts an upload on the list that matches the current page: company
            // for 0 and my documents for 1. Other pages do not inflate this menu.
            if (menuItem.getItemId() == R.id.action_add) {
                if (mCurrentIndex == 0) {
                    com_document.launchUploadAct();
                    return true;
                } else if (mCurrentIndex == 1) {
                    my_document.launchUploadAct();
                }
            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.replace_holder_layout);
        // initVariable must run before the page selection below, which needs the fragments, and
        // initView must set mTxtTitle before any title is set.
        initVariable();
        initView();
        initListener();
        // The first page is chosen from the intent only on a fresh start. After recreation, the
        // saved index chooses it again.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // A subId of 0 or any unknown value leaves no fragment shown and keeps the title
                // from setToolbar.
                int subId = bundle.getInt("subId", 0);
                switch (subId) {
                    case SUB_ID_MY_DOCUMENT:
                        selectItem(1);
                        mTxtTitle.setText("我的文档");
                        break;
                    case SUB_ID_COM_DOCUMENT:
                        selectItem(0);
                        mTxtTitle.setText("公司文档");
                        break;
                    case SUB_ID_SHARED_TO_ME:
                        selectItem(3);
                        mTxtTitle.setText("共享给我");
                        break;
                    default:
                        break;
                }
            } else {
                // mCurrentIndex keeps its default of 0 here, which matches the company page.
                switchFragment(com_document, null);
                mTxtTitle.setText("公司文档");
            }
        } else {
            // If "index" is absent, getInt returns 0, which is the company page.
            selectItem(savedInstanceState.getInt("index"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can reopen the same page after recreation.
        outState.putInt("index", mCurrentIndex);
    }

    private void initListener() {
        mTitleWrapper.setOnClickListener(mOnClickListener);
        mToolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);
    }

    private void initVariable() {
        ActivityManager.getInstant().saveActivity(this);
        aq = new AQuery(this);
        com_document = new Document_list(COM_DOCUMENT_ID, null);
        my_document = new Document_list(MY_DOCUMENT_ID, null);
        collect_document = new Document_list(MY_DOCUMENT_ID, "1");
        // Type 3 is the shared-to-me list; the collection list reuses MY_DOCUMENT_ID with the
        // extra "1" argument.
        sharetome_document = new Document_list(3, null);
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitleWrapper = findViewById(R.id.actionbar_wrapper);
        mTxtTitle = (TextView) findViewById(R.id.actionbar_title);
        mImgArrow = (ImageView) findViewById(R.id.actionbar_arrow);
        setToolbar();
    }

    private void setToolbar() {
        // The toolbar's own title is blanked because the page name is shown in the separate title
        // view.
        mToolbar.setTitle("");
        mTxtTitle.setText("公司文档");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
    }

    private void selectItem(int position) {
        mCurrentIndex = position;
        switch (position){
            case 0:
                switchFragment(com_document, null);
                mTxtTitle.setText("公司文档");
                break;
            case 1:
                switchFragment(my_document, null);
                mTxtTitle.setText("我的文档");
                break;
            case 2:
                switchFragment(collect_document, null);
                mTxtTitle.setText("我的收藏");
                break;
            case 3:
                switchFragment(sharetome_document, null);
                mTxtTitle.setText("共享给我");
                break;
        }
    }

    private void rotateArrow() {
        // A new animator is made for each open, turning the arrow from 0 to 180 degrees in 200 ms.
        // The dismiss listener reverses whichever animator was made last, so rotateArrow must run
        // before the popup can be dismissed.
        mRotateAnimator = ObjectAnimator.ofFloat(mImgArrow, "rotation", 0, 180);
        mRotateAnimator.setDuration(200);
        mRotateAnimator.start();
    }

    private void showPopWindow() {
        // The popup and its list are built on the first open and reused afterwards.
        if (mPopupWindow == null) {
            ListView mPopListView = (ListView) LayoutInflater.from(this).inflate(R.layout.schedule_auth_members_layout, null);
            mPopListView.setAdapter(popupListAdapter);
            mPopListView.setOnItemClickListener(mMeetingItemClickListener);
            // Measuring with unspecified specs lets the list compute its own size before it is
            // shown.
            mPopListView.measure(0, 0);
            mPopupWindow = new PopupWindow(this);
            mPopupWindow.setContentView(mPopListView);
            // 140 dp converted to pixels for the screen density.
            mPopupWindow.setWidth(DisplayUtil.dip2px(this, 140));
            mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setFocusable(true);
            // A background is set so that touches outside dismiss the popup on platform versions
            // that need one for this.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mRotateAnimator.reverse();
                }
            });
        }
        mPopupWindow.setAnimationStyle(R.style.popupwindow_anim);
        // The x offset centers the popup under the toolbar: for a 1080 px toolbar and a 420 px
        // popup, it is 540 - 210 = 330.
        mPopupWindow.showAsDropDown(mToolbar, mToolbar.getWidth() / 2 - mPopupWindow.getWidth() / 2, 0);
    }

    private void switchFragment(Fragment showFragment, String tag) {
        // Replacing removes the previous fragment from the container; the transaction is committed
        // asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.place_holder, showFragment, tag).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Only the company and my document pages get the add item; other pages get an empty menu.
        switch (mCurrentIndex) {
            case 0:
            case 1:
                menuInflater.inflate(R.menu.document_add_menu, menu);
                break;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles home and add when the item arrives through the action bar path. After an add,
        // the item still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_add && (mCurrentIndex == 0 || mCurrentIndex == 1)) {
            (mCurrentIndex == 0 ? com_document : my_document).launchUploadAct();
        }
        return super.onOptionsItemSelected(item);
    }
}
