/*
 * Turns a screen's content into a DrawerLayout with a left slide menu. Subclasses set their
 * content and then call initSlidMenu, which lifts that content out of the window and re-adds it
 * inside the drawer next to the inflated menu. The open and close helpers do nothing until that
 * call has been made, and getSlidChildView depends on it.
 */
package cn.com.pelrovio.projectk;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import cn.com.pelrovio.projectk.domain.SlideMenuBean;
import cn.com.pelrovio.projectk.util.NotificationUtil;

import com.selnetor.meeting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of screens with a slide menu (R.layout.core_slide_menu: contact_main_user avatar and
 * menu_list) that slides in from the left over the content set with setContentView.
 */
public class BaseFragActivity extends FragmentActivity {
	protected int mAppId;
	protected Menu_Adapter menuAdapter;
	protected List<SlideMenuBean> menuBeans = new ArrayList<SlideMenuBean>();
	protected NotificationUtil mNotificationUtil;
	private DrawerLayout mDrawer;
	private View mMenuView;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNotificationUtil = NotificationUtil.getInstance(this);
	}

	/** Moves the current content into a drawer layout beside the menu. */
	protected void initSlidMenu() {
		ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
		// Takes the first child of the window's content frame, so setContentView must have run
		// before this.
		View content = root.getChildAt(0);
		root.removeView(content);
		mDrawer = new DrawerLayout(this);
		mDrawer.addView(content, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mMenuView = getLayoutInflater().inflate(R.layout.core_slide_menu, mDrawer, false);
		// The menu is 260 dp wide: at density 2.0 that is 520 pixels.
		DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams((int) (getResources().getDisplayMetrics().density * 260), ViewGroup.LayoutParams.MATCH_PARENT);
		// START gravity is what makes DrawerLayout treat this child as the sliding drawer.
		lp.gravity = Gravity.START;
		mDrawer.addView(mMenuView, lp);
		root.addView(mDrawer);
	}

	protected View getSlidChildView(int id) {
		// mMenuView is null before initSlidMenu.
		return mMenuView.findViewById(id);
	}

	protected void changeFragment(int containerId, Fragment fragment) {
		// Allowing state loss lets the swap run after onSaveInstanceState without throwing, at the
		// cost of losing it if the activity is restored.
		getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
	}

	/** Shows the content: closes the menu. */
	public void showSlidmenuContent(boolean animate) {
		if (mDrawer != null) {
			mDrawer.closeDrawer(GravityCompat.START, animate);
		}
	}

	public void showSlidmenuMenu() {
		if (mDrawer != null) {
			mDrawer.openDrawer(GravityCompat.START);
		}
	}
}
