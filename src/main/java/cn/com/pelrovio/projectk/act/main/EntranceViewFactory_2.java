/*
 * Builds a paged grid of function entries, eight per page, and starts the activity whose class
 * name the tapped entry stores. getApplicationView creates the outer container, and
 * NotifyDataChange must run after it to fill that container with a ViewPager, one indicator dot
 * per page and a divider. The pages come from initViews through the adapter, and all of them read
 * the shared views list. The page-change listener keeps currentPage in step with the pager, and
 * onClick combines currentPage with the tapped slot to find the function.
 */
package cn.com.pelrovio.projectk.act.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.domain.Main_Function;
import cn.com.pelrovio.projectk.gl.GlobalVar;

import com.selnetor.meeting.R;

import java.util.ArrayList;
import java.util.List;

public class EntranceViewFactory_2 implements View.OnClickListener {
	/**
	 * Inflated pages, shared by initViews, the pager adapter and the indicator loop.
	 */
	private List<View> views = new ArrayList<View>();
	
	/**
	 * Page the pager shows, used by onClick to turn a slot into a list index.
	 */
	private int currentPage = 0;

	private List<Main_Function> fuctionlist;

	private Activity act;
	
	private Resources res;
	
	private LinearLayout applicationView;
	
	/**
	 * Intent extra key read in onClick's error path; when it is true, the failure toast is not
	 * shown.
	 */
	public final static String NO_START2ACTIVITY = "isTheSetNoStart";

	public EntranceViewFactory_2(Activity act, List<Main_Function> fuctionlist) {
		this.act = act;
		this.fuctionlist = fuctionlist;
		this.res = act.getResources();
	};

	private List<View> initViews() {
		views.clear();
		// Ceiling division into pages of eight: 17 functions give 17/8 + 1 = 3 pages, 16 give
		// exactly 2, and an empty list gives 0.
		int pageCount = fuctionlist.size() % 8 == 0 ? fuctionlist.size() / 8
				: fuctionlist.size() / 8 + 1;
		String pakgeName = act.getPackageName();
		for (int i = 0; i < pageCount; i++) {
			View view = act.getLayoutInflater().inflate(
					R.layout.main_centralay, null);
			// 应用的坑位数
			int pageContentcount = 8;
			// 最后剩余应用的个数
			if (i == pageCount - 1) {
				// The last page holds the remainder, so 17 functions leave 1 there; a remainder of
				// 0 means the last page is full and is reset to 8.
				pageContentcount = fuctionlist.size() % 8;
				pageContentcount = pageContentcount == 0 ? 8 : pageContentcount;
			}
			// 实际使用的坑位数
			for (int j = 1; j < pageContentcount + 1; j++) {
				// Slots are found by id name with suffixes 1 to 8, and slot j on page i shows item
				// i*8+j-1, so page 2, slot 1 is item 16. Only filled slots are made visible and
				// clickable.
				ImageView img = (ImageView) view.findViewById(res.getIdentifier("main_centraimg_"+j , "id", pakgeName));
				TextView text = (TextView) view.findViewById(res.getIdentifier("main_centratxt_"+j, "id", pakgeName));
				TextView num = (TextView) view.findViewById(res.getIdentifier("main_centratmsg_"+j, "id", pakgeName));
				Main_Function bean = fuctionlist.get(i * 8 + j - 1);
				img.setImageResource(bean.getF_imageId());
				((View) img.getParent()).setVisibility(View.VISIBLE);
				((View) img.getParent()).setOnClickListener(EntranceViewFactory_2.this);
				text.setText(bean.getF_name());
				// The badge appears only for a non-null count other than "0".
				if (bean.getF_msnNum() != null && !bean.getF_msnNum().equals("0")) {
					num.setText(bean.getF_msnNum());
					num.setVisibility(View.VISIBLE);
				} else {
					num.setVisibility(View.GONE);
				}
			}
			views.add(view);
		}
		return views;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	@Override
	public void onClick(View v) {
		// An unrecognised view id falls through to the first slot of the current page.
		int currentItemIndex = 0;
		switch (v.getId()) {
		case R.id.main_centralay_1:
			currentItemIndex = 0;
			break;
		case R.id.main_centralay_2:
			currentItemIndex = 1;
			break;
		case R.id.main_centralay_3:
			currentItemIndex = 2;
			break;
		case R.id.main_centralay_4:
			currentItemIndex = 3;
			break;
		case R.id.main_centralay_5:
			currentItemIndex = 4;
			break;
		case R.id.main_centralay_6:
			currentItemIndex = 5;
			break;
		case R.id.main_centralay_7:
			currentItemIndex = 6;
			break;
		case R.id.main_centralay_8:
			currentItemIndex = 7;
			break;

		default:
			break;
		}
		// For example, page 1, slot 3 gives index 1*8+2 = 10.
		Main_Function bean = fuctionlist.get(currentPage * 8 + currentItemIndex);
		Intent intent = null;
		// The legwork screen is refused with a toast when IS_OUTWROK is 0.
		if (bean.getF_invokeTo().equals("cn.com.pelrovio.projectk.act.legwork.LegWorkActivity")) {
			if (GlobalVar.UserInfo.IS_OUTWROK == 0) {
				Toast.makeText(act,
						R.string.toast_main_prompt_1, Toast.LENGTH_LONG).show();
				return;
			}
		}else if (bean.getF_invokeTo().equals("cn.com.pelrovio.projectk.act.dailyweekly.DayWeeklyAct")) {
			// The day/weekly screen gets subId 21 only when junior is 1 and then returns;
			// otherwise it falls through to the plain launch below.
			if (GlobalVar.UserInfo.junior == 1) {
				try {
					intent = new Intent(act, Class.forName(bean.getF_invokeTo()));
					intent.putExtra("subId", 21);
					act.startActivity(intent);
				} catch (Exception e) {
					// intent is still null here when Class.forName failed.
					if (intent == null || !intent.getBooleanExtra(NO_START2ACTIVITY, false)) {
						Toast.makeText(act,
								R.string.toast_main_prompt_2, Toast.LENGTH_SHORT).show();
					}
					e.printStackTrace();
				}
				return;
			}
		}

		// A class name that does not resolve, or a failed start, ends in a short toast instead of
		// a crash.
		try {
			intent = new Intent(act, Class.forName(bean.getF_invokeTo()));
			act.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(act, R.string.toast_main_prompt_2, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	};

	public PagerAdapter getViewPagerAdapter() {
		// Rebuilds the shared views list before the adapter reads it.
		initViews();
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}

			// Each page view is returned as its own key, so isViewFromObject can compare by
			// identity.
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes the pager drop and recreate every page when the adapter is
				// notified of a change.
				return POSITION_NONE;
			}
		};
		return mPagerAdapter;
	}

	/**
	 * Each call replaces the container, and NotifyDataChange fills whichever container was created
	 * last.
	 */
	public LinearLayout getApplicationView() {
		applicationView = new LinearLayout(act);
		return applicationView;
	}

	public void NotifyDataChange() {
		// The container is cleared so that repeated calls rebuild from scratch instead of stacking
		// pagers.
		applicationView.removeAllViews();
		float onePx = GlobalVar.getPx(act);
		applicationView.setOrientation(LinearLayout.VERTICAL);
		applicationView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams applicationViewLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, (int)(180*onePx));
		ViewPager mViewPager = new ViewPager(act);
		mViewPager.setAdapter(getViewPagerAdapter());
		setCurrentPage(0); // the new pager opens on page 0
		mViewPager.setBackgroundColor(act.getResources().getColor(
				R.color.light_gray));
		final LinearLayout mPagecontrol = new LinearLayout(act);
		mPagecontrol.setBackgroundColor(act.getResources().getColor(
				R.color.light_gray));
		mPagecontrol.setPadding(0, 0, 0, 5);
		mPagecontrol.setGravity(Gravity.CENTER);
		mPagecontrol.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams pageControlLP = new LinearLayout.LayoutParams((int)(14*onePx),
				(int)(14*onePx));
		pageControlLP.leftMargin = (int)(10*onePx);
		pageControlLP.rightMargin = (int)(10*onePx);
		// One dot per page: the first starts as the selected drawable pagecontrol1_p, and each
		// other dot uses pagecontrolN found by name, so a drawable must exist for every page
		// number.
		for (int i = 0; i < views.size(); i++) {
			ImageView image = new ImageView(act);
			if (i == 0) {
				image.setImageResource(R.drawable.pagecontrol1_p);
			}else {
				int id = act.getResources().getIdentifier("pagecontrol"+(i+1), "drawable", act.getPackageName());
				image.setImageResource(id);
			}
			mPagecontrol.addView(image,pageControlLP);
		}
		
		applicationView.addView(mViewPager, applicationViewLP);
		applicationView.addView(mPagecontrol);
		
		//分割线
		ImageView imgLine = new ImageView(act);
		LinearLayout.LayoutParams linePL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		linePL.topMargin = (int)(6*onePx);
		imgLine.setBackgroundResource(R.drawable.listview_divider);
		LinearLayout lineLay = new LinearLayout(act);
		lineLay.setOrientation(LinearLayout.VERTICAL);
		lineLay.setBackgroundColor(act.getResources().getColor(R.color.light_gray));
        lineLay.addView(imgLine, linePL);
		applicationView.addView(lineLay);
		// On each page change, currentPage is updated for onClick, and dot i switches to
		// pagecontrolN_p when it matches the page and back to pagecontrolN otherwise.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onPageSelected(int position) {
				setCurrentPage(position);
				for (int i = 0; i < mPagecontrol.getChildCount(); i++) {
					ImageView iv = (ImageView)mPagecontrol.getChildAt(i);
					if (i == position) {
						int id = act.getResources().getIdentifier("pagecontrol"+(i+1)+"_p", "drawable", act.getPackageName());
						iv.setImageResource(id);
					}else {
						int id = act.getResources().getIdentifier("pagecontrol"+(i+1), "drawable", act.getPackageName());
						iv.setImageResource(id);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

}
