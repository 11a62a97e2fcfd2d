/*
 * Shows schedule events from an adapter supplied by the caller, with progress and no-data overlays
 * switched by three helper methods; a long press on a row opens EditEventActivity for that event.
 */
package cn.com.pelrovio.projectk.act.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.schedule2.EditEventActivity;
import cn.com.pelrovio.projectk.act.schedule2.Event;

import com.selnetor.meeting.R;

public class ScheduleDetailFragment extends Fragment {
	private View mRootView;
	private View mProgressView;
	private ListView mListView;
	
	private ScheduleDetailsListAdapter mAdapter;
	private TextView mTxtTitle;
	
	
	private View mNoDataView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.detail_layout, null);
		
		mNoDataView = mRootView.findViewById(R.id.nodata);
		mProgressView = mRootView.findViewById(R.id.progress);
		mListView = (ListView) mRootView.findViewById(R.id.listview);
		
		// setAdapter only stores the adapter, so it must be called before the view is created for
		// the list to receive it.
		if (null != mAdapter){
			mListView.setAdapter(mAdapter);
		}
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Event event = mAdapter.getItem(position);
				Intent intent = new Intent(getActivity(),EditEventActivity.class);
				// The event travels as an intent extra, so Event has to be Serializable or
				// Parcelable.
				intent.putExtra("event", event);
				startActivity(intent);
				return true;
			}
		});
		
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	}
	
	
	
	
	public void setAdapter(ScheduleDetailsListAdapter adapter){
		mAdapter = adapter;
	}
	
	
	/**
	 * mProgressView is null until onCreateView runs, so these three methods do nothing before
	 * then; they only switch the progress and no-data views, never the list itself.
	 */
	protected void showListView(){
		if (null != mProgressView){
			mProgressView.setVisibility(View.GONE);
			mNoDataView.setVisibility(View.GONE);
		}
	}
	
	protected void showProgress(){
		if (null != mProgressView){
			mProgressView.setVisibility(View.VISIBLE);
			mNoDataView.setVisibility(View.GONE);
		}
	}
	
	protected void showNoData(){
		if (null != mProgressView){
			mProgressView.setVisibility(View.GONE);
			mNoDataView.setVisibility(View.VISIBLE);
		}
	}
}
