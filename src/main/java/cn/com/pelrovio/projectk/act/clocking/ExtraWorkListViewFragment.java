/*
 * Hosts a pull-to-refresh list of clocking applications together with a progress view and an
 * empty-state view. The owner injects the adapter and the click, long-click and refresh listeners
 * through setters before the view is created, because onCreateView reads them only once, when it
 * builds the layout. Afterwards the owner drives the screen with the show/hide methods and the
 * refresh start and complete calls. Each of these does nothing until onCreateView has assigned the
 * views.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnetor.meeting.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ExtraWorkListViewFragment extends Fragment {
	private PullToRefreshListView listView;
	private View mProgress;
	private View mNoRecord;

	private ExtraWorkListViewAdapter listAdapter;
	private AdapterView.OnItemClickListener onItemClickListener;
	private AdapterView.OnItemLongClickListener onItemLongClickListener;
	private OnListviewRefreshListener onRefreshListener;
	int position;

	/**
	 * Callback the owner supplies to reload its data when the user pulls the list down.
	 */
	interface OnListviewRefreshListener {
		public void onRefresh();

	}

	public OnListviewRefreshListener getOnRefreshListener() {
		return onRefreshListener;
	}

	public void setOnRefreshListener(
			OnListviewRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public PullToRefreshListView getListView() {
		return listView;
	}

	public ExtraWorkListViewAdapter getListAdapter() {
		return listAdapter;
	}

	public void setListAdapter(ExtraWorkListViewAdapter listAdapter) {
		this.listAdapter = listAdapter;
	}

	public AdapterView.OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public void setOnItemClickListener(
			AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public AdapterView.OnItemLongClickListener getOnItemLongClickListener() {
		return onItemLongClickListener;
	}

	public void setOnItemLongClickListener(
			AdapterView.OnItemLongClickListener onItemLongClickListener) {
		this.onItemLongClickListener = onItemLongClickListener;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void showProgress() {
		if (mProgress != null) {
			mProgress.setVisibility(View.VISIBLE);
		}
	}

	public void hideProgress() {
		if (mProgress != null) {
			mProgress.setVisibility(View.GONE);
		}
	}

	public void showNoRecord() {
		if (mNoRecord != null) {
			mNoRecord.setVisibility(View.VISIBLE);
		}
	}

	public void hideNoRecord() {
		if (mNoRecord != null) {
			mNoRecord.setVisibility(View.GONE);
		}
	}

	public void hideListview() {
		if (listView != null) {
			listView.setVisibility(View.GONE);
		}
	}

	public void showListview() {
		if (listView != null) {
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.extra_work_listview_layout,
				container, false);
		listView = (PullToRefreshListView) view
				.findViewById(R.id.extra_work_listview);
		mProgress = view.findViewById(R.id.extra_work_listview_progress_wrapper);
		mNoRecord = view.findViewById(R.id.extra_work_listview_nodata);
		// Each of these is attached only if it was set beforehand; setting the adapter or a
		// listener after this point stores it without attaching it to the list.
		if (null != listAdapter) {
			listView.setAdapter(listAdapter);
		}
		if (null != onItemClickListener) {
			listView.setOnItemClickListener(onItemClickListener);
		}
		if (null != onItemLongClickListener) {
			// The long-click listener goes on the inner ListView from getRefreshableView, while
			// the click listener is set on the pull-to-refresh wrapper.
			listView.getRefreshableView().setOnItemLongClickListener(
					onItemLongClickListener);

		}

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Without a registered refresh listener, a pull neither updates the label nor asks
				// for a reload.
				if (onRefreshListener != null) {
					// Stamps the pull header with the current date and time, abbreviated, before
					// asking the owner to reload.
					String label = DateUtils.formatDateTime(getActivity(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							label);
					onRefreshListener.onRefresh();
				}

			}

		});

		return view;
	}

	public void setOnRefreshing() {
		if (listView != null) {
			listView.setRefreshing();
		}
	}

	/**
	 * The owner calls this once its reload finishes, to end the refreshing state begun by a pull
	 * or by setOnRefreshing.
	 */
	public void setRefreshComplete() {
		if (listView != null) {
			listView.onRefreshComplete();
		}
	}
}
