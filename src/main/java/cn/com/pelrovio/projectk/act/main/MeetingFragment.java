/*
 * Hosts seven list screens as child fragments and shows one at a time in the place_holder
 * container, each added under a tag equal to its index as a string. onCreateView builds the
 * children and, on a fresh start, shows index 0. selectItem maps an index to a child, and
 * switchFragment hides every other child, then adds or shows the chosen one in a single
 * transaction. mCurrentIndex is the shared state that names the visible child, and
 * onOptionsItemSelected uses it to find that child by the same tag and pass on the new-meeting
 * action.
 */
package cn.com.pelrovio.projectk.act.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cn.com.pelrovio.projectk.act.meetingmanager.JoinNetworkListFragment;
import cn.com.pelrovio.projectk.act.meetingmanager.MeetingListFragment;
import cn.com.pelrovio.projectk.act.meetingmanager.SummaryListFragment;

import com.selnetor.meeting.R;

import java.util.List;

public class MeetingFragment extends Fragment{
	/**
	 * The number each child is built with is not its index in selectItem: ijoinFrag gets 2 but is
	 * shown at index 0, while icreatFrag gets 1 and sits at index 1.
	 */
	MeetingListFragment ijoinFrag;
	MeetingListFragment icreatFrag;
	MeetingListFragment share2meFrag;
	SummaryListFragment i_createdSumm;
	SummaryListFragment applyed_summ;
	SummaryListFragment applyebyme_summ;
	JoinNetworkListFragment joinNetworkMeet;

	MainActivity mActivity;
	View mRootView;

	/**
	 * Index of the visible child; it starts at 0, so the first start shows ijoinFrag, and nothing
	 * in this class writes it to the saved bundle.
	 */
	int mCurrentIndex;
	String tag = "MeetingFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRootView = inflater.inflate(R.layout.main_meeting_layout, container,
				false);
		initVariable(savedInstanceState);
		initView();
		initData();
		initListener();
		return mRootView;
	}

	private void initVariable(Bundle savedInstanceState) {
		// Children are created on every start. After a restore, the fragment manager brings back
		// the children shown before under their old tags, and switchFragment shows those instead.
		// init list fragments

		ijoinFrag = new MeetingListFragment(2);
		icreatFrag = new MeetingListFragment(1);
		share2meFrag = new MeetingListFragment(3);

		i_createdSumm = new SummaryListFragment(0);
		applyed_summ = new SummaryListFragment(1);
		applyebyme_summ = new SummaryListFragment(2);
		joinNetworkMeet =new JoinNetworkListFragment(4);

		if (null == savedInstanceState) {
			selectItem(mCurrentIndex);

		}
	}

	private void initView() {
		// Without this the host does not call onCreateOptionsMenu or onOptionsItemSelected on this
		// fragment.
		setHasOptionsMenu(true);
	}

	private void initData() {
		
	}

	private void initListener() {
	
	}

	void selectItem(int position) {
		mCurrentIndex = position;
		switch (position) {
		case 0:
			switchFragment(ijoinFrag,String.valueOf(mCurrentIndex));
			break;
		case 1:
			switchFragment(icreatFrag,String.valueOf(mCurrentIndex));
			break;
		case 2:
			switchFragment(share2meFrag,String.valueOf(mCurrentIndex));
			break;
		case 3:
			switchFragment(i_createdSumm,String.valueOf(mCurrentIndex));
			break;
		case 4:
			switchFragment(applyed_summ,String.valueOf(mCurrentIndex));
			break;
		case 5:
			switchFragment(applyebyme_summ,String.valueOf(mCurrentIndex));
			break;
		case 6:
			switchFragment(joinNetworkMeet,String.valueOf(mCurrentIndex));
			break;
		// Any other position, such as 7, still stores 7 in mCurrentIndex but switches nothing, so
		// the menu action later finds no child under tag "7" and does nothing.
		default:
			break;
		}
	}

	void switchFragment(Fragment showFragment,String tag) {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		List<Fragment> fragments = fragmentManager.getFragments();

		if (fragments != null) {
			for (int i = 0; i < fragments.size(); ++i) {
				Fragment fragment = fragments.get(i);
				// Fragment equality is identity, so after a restore the fresh field instance
				// matches none of the restored children and all of them are hidden; the tag lookup
				// below then shows the right one, because a show later in the same transaction
				// overrides the earlier hide.
				if (!fragment.equals(showFragment)) {
					transaction.hide(fragment);
				}
			}
		}

		// The index tag decides between adding and showing the fragment held under it (after a
		// restore, not the field). onOptionsItemSelected relies on the same tag format.
		Fragment fragment = fragmentManager.findFragmentByTag(tag);

		if (null == fragment) {
			transaction.add(R.id.place_holder, showFragment,tag);
		} else {
			transaction.show(fragment);
		}

		transaction.commit();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	
		Log.i(tag, "MeetingFragment onCreateOptionsMenu");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.action_new_meeting:
			Fragment fragment= getChildFragmentManager().findFragmentByTag(String.valueOf(mCurrentIndex));
			if (fragment instanceof MeetingListFragment) {
				((MeetingListFragment) fragment).newMeeting();
			} else if (fragment instanceof JoinNetworkListFragment) {
				((JoinNetworkListFragment) fragment).newMeeting();
			}
			
			break;

		}
		// Every item, including ones other than action_new_meeting, is reported as handled.
		return true;
	}

}
