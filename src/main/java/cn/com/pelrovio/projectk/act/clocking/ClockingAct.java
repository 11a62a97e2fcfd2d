/*
 * Hosts seven tab fragments in one container, each tagged "clock" plus its index in TABS, and
 * switches between them by hiding the others instead of replacing them. Choosing a tab, whether
 * through the radio group, onCreate or a new intent, goes through show, which attaches the
 * fragment and calls load. load fetches lists or statistics with AQuery and refills shared lists
 * that the adapters display. Camera and place-picker results come back through onActivityResult.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.ClockingApply;
import cn.com.pelrovio.projectk.domain.Overview;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.selnetor.meeting.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The attendance screen. Tabs: check in at a company place (0), out-of-office check-in (1),
 * today's absentees (2), my applications (3), waiting for my approval (4), approved by me (5),
 * statistics (6). The title's right button checks in on tabs 0 and 1; list and statistics tabs
 * load each time they are shown. Extra "subId" (push/message sub_id): 14 opens tab 4, 10..13 tab 3.
 * It takes the check-in photos for its fragments and hands the picked place back to
 * CheckInFragment2.
 */
public class ClockingAct extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * The index in this array is the tab number used everywhere else, including the fragment tag
	 * and the load branches.
	 */
	private static final int[] TABS = {R.id.clock_tab_check_in, R.id.clock_tab_outwork, R.id.clock_tab_today,
			R.id.clock_tab_mine, R.id.clock_tab_wait, R.id.clock_tab_done, R.id.clock_tab_overview};
	/**
	 * Compared against the low 16 bits of the request code.
	 */
	static final int REQUEST_PLACE = 8888;

	/**
	 * Each list is refilled in place by load and shared by reference with its adapter, so it must
	 * be cleared and refilled, never replaced.
	 */
	private final ArrayList<ClockingApply> mMine = new ArrayList<ClockingApply>();
	private final ArrayList<ClockingApply> mWait = new ArrayList<ClockingApply>();
	private final ArrayList<ClockingApply> mDone = new ArrayList<ClockingApply>();
	private ExtraWorkListViewAdapter mMineAdapter;
	private WaitMeApprovalListAdapter mWaitAdapter;
	private HaveBeenApprovalListAdapter mDoneAdapter;
	private AQuery mAQuery;
	/**
	 * The tab currently shown; submit and the adapter's reload callback act on it.
	 */
	private int mCurrent;
	/**
	 * Kept so onActivityResult can hand the photo back to the chooser that started the camera.
	 */
	private ImageChooserManager mChooser;

	/** A list tab for an adapter that is not an ExtraWorkListViewAdapter. */
	public static class ApplyListFragment extends ExtraWorkListViewFragment {
		/**
		 * Set by fragment() before the view exists; onCreateView then puts it on the list view.
		 */
		BaseAdapter adapter;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = super.onCreateView(inflater, container, savedInstanceState);
			getListView().setAdapter(adapter);
			return view;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock_act);
		mAQuery = new AQuery(this);
		mMineAdapter = new ExtraWorkListViewAdapter(this, mMine);
		WaitMeApprovalListAdapter.SubmitCallBack reload = new WaitMeApprovalListAdapter.SubmitCallBack() {
			@Override
			public void onRefresh() {
				// Reloads whichever tab is showing when the adapter reports a change.
				load(mCurrent);
			}
		};
		mWaitAdapter = new WaitMeApprovalListAdapter(this, mWait, reload);
		// The approved-by-me list gets no callback.
		mDoneAdapter = new HaveBeenApprovalListAdapter(this, mDone, null);
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		((RadioGroup) findViewById(R.id.clock_tabs)).setOnCheckedChangeListener(this);
		// Restored list tabs get their adapters back before their views are made.
		for (int i = 0; savedInstanceState != null && i < TABS.length; i++)
			fragment(i);
		// Without "subId" the screen opens on tab 0.
		select(tabFor(getIntent()));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the latest intent.
		setIntent(intent);
		select(tabFor(intent));
	}

	private int tabFor(Intent intent) {
		int subId = intent.getIntExtra("subId", 0);
		// Example: 14 gives 4, and 12 gives 3, as does any other value from 10 up, such as 20. A
		// missing extra or any value below 10 gives 0.
		return subId == 14 ? 4 : subId >= 10 ? 3 : 0;
	}

	private void select(int tab) {
		RadioButton button = (RadioButton) findViewById(TABS[tab]);
		// Checking an already checked button fires no change event, so show is called directly to
		// still reload the tab.
		if (button.isChecked())
			show(tab);
		else
			button.setChecked(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A cleared group reports -1, which matches no tab, so nothing is shown.
		for (int i = 0; i < TABS.length; i++) {
			if (TABS[i] == checkedId)
				show(i);
		}
	}

	private void show(int tab) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Hiding instead of removing keeps each fragment's view and state between switches.
		for (int i = 0; i < TABS.length; i++) {
			Fragment other = fm.findFragmentByTag("clock" + i);
			if (i != tab && other != null)
				ft.hide(other);
		}
		Fragment f = fragment(tab);
		if (f.isAdded())
			ft.show(f);
		else
			ft.add(R.id.clock_container, f, "clock" + tab);
		// Runs the transaction now, so the fragment is added before load works with it.
		ft.commitNow();
		mCurrent = tab;
		// The check-in button applies only to tabs 0 and 1.
		findViewById(R.id.title_right).setVisibility(tab < 2 ? View.VISIBLE : View.GONE);
		load(tab);
	}

	/** The tab's fragment, found by tag (also after a restore) or made, with its list wired. */
	private Fragment fragment(final int tab) {
		Fragment f = getSupportFragmentManager().findFragmentByTag("clock" + tab);
		// Tabs 4 and 5 both become ApplyListFragment; they differ only in the adapter chosen
		// below.
		if (f == null) {
			switch (tab) {
			case 0: f = new CheckInFragment2(); break;
			case 1: f = new OutworkCheckInFragment(); break;
			case 2: f = new TodayOutWorkList(); break;
			case 3: f = new ExtraWorkListViewFragment(); break;
			case 6: f = new OverviewDataFragment(); break;
			default: f = new ApplyListFragment(); break;
			}
		}
		// The wiring is redone on every call, so fragments restored by the framework also get
		// their adapter, tab number and refresh listener.
		if (f instanceof ExtraWorkListViewFragment) {
			ExtraWorkListViewFragment list = (ExtraWorkListViewFragment) f;
			if (tab == 3)
				list.setListAdapter(mMineAdapter);
			else
				((ApplyListFragment) list).adapter = tab == 4 ? mWaitAdapter : mDoneAdapter;
			list.setPosition(tab);
			list.setOnRefreshListener(new ExtraWorkListViewFragment.OnListviewRefreshListener() {
				@Override
				public void onRefresh() {
					load(tab);
				}
			});
		}
		return f;
	}

	private void submit() {
		Fragment f = fragment(mCurrent);
		// Until the fragment's location flag is set, the user gets the micro_new_get_location
		// toast and nothing is submitted.
		if (f instanceof CheckInFragment2 && ((CheckInFragment2) f).IS_LOCATION_SUCCESS)
			((CheckInFragment2) f).submit();
		else if (f instanceof OutworkCheckInFragment && ((OutworkCheckInFragment) f).IS_LOCATION_SUCCESS)
			((OutworkCheckInFragment) f).submit();
		else
			Toast.makeText(this, R.string.micro_new_get_location, Toast.LENGTH_SHORT).show();
	}

	private HashMap<String, Object> params() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		// Every request here carries the login token and source "3".
		params.put("source", "3");
		return params;
	}

	/** Reads {"code":0,"data":...}; returns data's text, or null after showing the error. */
	private String data(String json, AjaxStatus status) {
		try {
			// Example: status 200 with {"code":0,"data":[...]} returns the array text. {"code":5}
			// shows that code's message and returns null. A non-200 status or bad JSON falls
			// through to the busy toast.
			if (status.getCode() == 200 && json != null) {
				JSONObject object = new JSONObject(json);
				if (object.getInt("code") == 0)
					return object.getString("data");
				ShowServiceMessage.Show(this, object.getString("code"));
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Toast.makeText(this, R.string.toast_servers_busy, Toast.LENGTH_LONG).show();
		return null;
	}

	/** Loads the list (tabs 3-5) or the statistics (tab 6) shown on a tab. */
	private void load(final int tab) {
		// Progress shows until the reply arrives, and any failure leaves the statistics tab
		// showing its no-record view.
		if (tab == 6) {
			final OverviewDataFragment overview = (OverviewDataFragment) fragment(tab);
			overview.showProgress();
			mAQuery.ajax(HttpAddress.CLOCKING_OVERVIEW, params(), String.class, new AjaxCallback<String>() {
				@Override
				public void callback(String url, String json, AjaxStatus status) {
					overview.hideProgress();
					String data = data(json, status);
					if (data == null) {
						overview.showNoRecord();
					} else {
						overview.hideNoRecord();
						overview.setmOverview(new Gson().fromJson(data, Overview.class));
					}
				}
			});
		}
		// Tabs 0 to 2 load nothing here; tab 6 has already sent its request above.
		if (tab < 3 || tab > 5)
			return;
		final ExtraWorkListViewFragment list = (ExtraWorkListViewFragment) fragment(tab);
		final ArrayList<ClockingApply> rows = tab == 3 ? mMine : tab == 4 ? mWait : mDone;
		final BaseAdapter adapter = tab == 3 ? mMineAdapter : tab == 4 ? mWaitAdapter : mDoneAdapter;
		HashMap<String, Object> params = params();
		// Status 0 asks for applications still waiting for my approval (tab 4), and 1 for those
		// already handled (tab 5). My own applications use another URL and send no status.
		if (tab != 3)
			params.put("status", tab == 4 ? 0 : 1);
		String url = tab == 3 ? HttpAddress.CLOCKING_APPLY_LIST : HttpAddress.CLOCKING_APPROVAL_LIST;
		mAQuery.ajax(url, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				list.hideProgress();
				// Progress and refresh end even on failure, and a failed reply keeps the rows
				// already shown.
				list.setRefreshComplete();
				String data = data(json, status);
				if (data == null)
					return;
				List<ClockingApply> applies = new Gson().fromJson(data, new TypeToken<List<ClockingApply>>() {
				}.getType());
				rows.clear();
				// A JSON null "data" makes Gson return null, which leaves the list empty and shows
				// the no-record view.
				if (applies != null)
					rows.addAll(applies);
				adapter.notifyDataSetChanged();
				if (rows.isEmpty())
					list.showNoRecord();
				else
					list.hideNoRecord();
			}
		});
	}

	/** Camera for CheckInFragment2. */
	public void takePicture1() {
		takePicture((ImageChooserListener) fragment(0));
	}

	/** Camera for OutworkCheckInFragment. */
	public void takePicture2() {
		takePicture((ImageChooserListener) fragment(1));
	}

	/** Shoots into the check-in folder (emptied by CheckInStepThree); the listener gets the photo. */
	private void takePicture(ImageChooserListener listener) {
		mChooser = new ImageChooserManager(this, ChooserType.REQUEST_CAPTURE_PICTURE, "ProjectK/check_in");
		mChooser.setImageChooserListener(listener);
		mChooser.choose();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The place picker was started by CheckInFragment2 itself, which has no onActivityResult:
		// its result comes here with the fragment's index in the upper bits.
		if ((requestCode & 0xffff) == REQUEST_PLACE && resultCode == RESULT_OK && data != null) {
			((CheckInFragment2) fragment(0)).onFragmentResult(data);
		} else if (requestCode == ChooserType.REQUEST_CAPTURE_PICTURE && resultCode == RESULT_OK && mChooser != null) {
			// The chooser reads the captured photo and reports it to the listener set in
			// takePicture.
			mChooser.submit(requestCode, data);
		}
	}
}
