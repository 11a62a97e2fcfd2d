/*
 * Displays one attendance summary from an Overview object: onCreateView inflates the layout and
 * looks up each label, and setmOverview writes each value with its unit text, or a no-data text
 * when the value is null. Callers toggle the progress and no-record views through the show and
 * hide methods, which do nothing before the view exists.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.pelrovio.projectk.domain.Overview;

import com.selnetor.meeting.R;

public class OverviewDataFragment extends Fragment {



	private View mProgress;
	
	private View mNoRecord;
	
	private TextView mWorkDayNum;//上班天数
	
	private TextView mActualWorkDay;//实上
	
	private TextView mExtraWorkHour;//加时
	
	private TextView mLeaveHour;//休假时数
	
	private TextView mRemainExchange;//剩余调休
	
	
	private TextView mRemainAnnual;//剩余年休
	
	private TextView mLateNum;//迟到
	
	private TextView mEarlyNum;//早退
	
	private TextView mRealNoCheckNum;//旷工
	
	private TextView mNoCheckNum;//缺卡
	
	/**
	 * Root view; it is non-null only after onCreateView, and setmOverview uses it to tell whether
	 * the labels exist yet.
	 */
	private View main;
	
	private int position;
	
	public void setPosition(int position){
		this.position = position;
	}
	
	private Overview mOverview;
	
	public Overview getmOverview() {
		return mOverview;
	}


	/**
	 * Always stores the overview, but renders it only once the view exists; called before
	 * onCreateView it stores the value without displaying it, and it must be called again later to
	 * fill the labels.
	 */
	public void setmOverview(Overview mOverview) {
		this.mOverview = mOverview;
		if(main == null || mOverview == null)
			return;
		
		String work_day = mOverview.getWork_day() ;
		
		if(work_day == null){
			mWorkDayNum.setText(R.string.no_data);
		}else{
			// Work days must be a plain integer string, since Integer.valueOf throws otherwise;
			// "05" is shown as 5 followed by the day unit.
			mWorkDayNum.setText(Integer.valueOf(work_day) + getString(R.string.day));
		}
		
		String actual_work_day = mOverview.getActual_work_day();
		
		if(actual_work_day == null){
			mActualWorkDay.setText(getString(R.string.no_data));
		}else{
			// The value must hold a "/" that separates days from hours; "3/4.5" shows as "3" + day
			// text + "4.5" + hour text, and a value without "/" throws when strs[1] is read.
			String[] strs = (actual_work_day).split("/");
			mActualWorkDay.setText(strs[0] + getString(R.string.day)+ strs[1] + getString(R.string.hour));
		}
		
		String extra_work_time_total = mOverview.getExtra_work_time_total();
		
		if(extra_work_time_total == null){
			mExtraWorkHour.setText(getString(R.string.no_data));
		}else{
		// Same days/hours split as above, applied to total extra work time.
		String[] strs = (mOverview.getExtra_work_time_total()).split("/");
		mExtraWorkHour.setText(strs[0] + getString(R.string.day) +strs[1] + getString(R.string.hour));
		}
		
		String leave_time_total = mOverview.getLeave_time_total();
		
		if(leave_time_total == null){
			mLeaveHour.setText(getString(R.string.no_data));
		}else{
		// Same days/hours split, applied to total leave time.
		String[] strs = mOverview.getLeave_time_total().split("/");
		mLeaveHour.setText(strs[0] + getString(R.string.day) + strs[1]+ getString(R.string.hour));
		}
		
		String remain_exchange_worktime = mOverview.getRemain_exchange_worktime();
		
		if(remain_exchange_worktime == null){
			mRemainExchange.setText(R.string.no_data);
		}else{
			// Same days/hours split, applied to remaining exchange time.
			String[] strs = (mOverview.getRemain_exchange_worktime()).split("/");
			mRemainExchange.setText(strs[0] + getString(R.string.day)+ strs[1]+ getString(R.string.hour));
		}
		
		String remain_annual_leave = mOverview.getRemain_annual_leave();
		
		if(remain_annual_leave == null){
			mRemainAnnual.setText(R.string.no_data);
		}else{
		// Same days/hours split, applied to remaining annual leave.
		String[] strs = ( mOverview.getRemain_annual_leave()).split("/");
		mRemainAnnual.setText(strs[0] + getString(R.string.day) +strs[1] + getString(R.string.hour));
		}
		
		String late_num = mOverview.getLate_num();
		
		if(late_num == null){
			mLateNum.setText(R.string.no_data);
		}else{
			// The count fields are shown as given, followed by the count unit, with no parsing, so
			// any non-null text is accepted.
			mLateNum.setText(mOverview.getLate_num() + getString(R.string.number));
		}
		
		
		String early_num = mOverview.getEarly_num();
		
		if(early_num == null){
			mEarlyNum.setText(R.string.no_data);
		}else{
			mEarlyNum.setText(mOverview.getEarly_num() + getString(R.string.number));
		}
		
		String real_no_checking_num = mOverview.getReal_no_checking_num();
		
		if(real_no_checking_num == null){
			mRealNoCheckNum.setText(R.string.no_data);
		}else{
			mRealNoCheckNum.setText(mOverview.getReal_no_checking_num() + getString(R.string.number));
		}
		
		String no_checking_num = mOverview.getNo_checking_num();
		
		if(no_checking_num == null){
			mNoCheckNum.setText(R.string.no_data);
		}else{
			mNoCheckNum.setText(no_checking_num + getString(R.string.number));
		}
		
		
		
	}
	
	
	/**
	 * The null checks make these calls do nothing before onCreateView has looked up the views.
	 */
	public void showProgress(){
		if(mProgress != null)
			mProgress.setVisibility(android.view.View.VISIBLE);
	}
	
	public void hideProgress(){
		if(mProgress != null)
			mProgress.setVisibility(android.view.View.GONE);
	}
	
	
	public void showNoRecord(){
		if(mNoRecord != null)
			mNoRecord.setVisibility(android.view.View.VISIBLE);
	}
	
	public void hideNoRecord(){
		if(mNoRecord != null)
			mNoRecord.setVisibility(android.view.View.GONE);
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated without attaching; the fragment manager adds the returned view to the
		// container.
		main = inflater.inflate(R.layout.overview_data_layout, container ,false);
		mProgress = main.findViewById(R.id.overview_data_progress_wrapper);
		mNoRecord = main.findViewById(R.id.overview_data_nodata);
		mWorkDayNum = (TextView) main.findViewById(R.id.clocking_overview_data_work_day); 
		mActualWorkDay = (TextView) main.findViewById(R.id.clocking_overview_data_actual_work_day); 
		mExtraWorkHour = (TextView) main.findViewById(R.id.clocking_overview_data_extra_work_day); 
		mLeaveHour = (TextView) main.findViewById(R.id.clocking_overview_data_leave_time_total); 
		mRemainExchange = (TextView) main.findViewById(R.id.clocking_overview_data_remain_exchange_worktime); 
		mRemainAnnual = (TextView) main.findViewById(R.id.clocking_overview_data_remain_annual_leave); 
		mLateNum = (TextView) main.findViewById(R.id.clocking_overview_data_late_num); 
		mEarlyNum = (TextView) main.findViewById(R.id.clocking_overview_data_early_num); 
		mRealNoCheckNum = (TextView) main.findViewById(R.id.clocking_overview_data_real_no_checking_num); 
		mNoCheckNum = (TextView) main.findViewById(R.id.clocking_overview_data_no_checking_num); 
		return main;
	}

}
