/*
 * Binds the caller's list of Address.Place objects to rows, reading each place's address, distance
 * and selected flag every time a row is drawn. Changes to those objects therefore show after
 * notifyDataSetChanged.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selnetor.meeting.R;

import java.util.ArrayList;

/** Rows of check-in places: address, distance once known, and the single-choice mark. */
public class CheckInStepOneListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Address.Place> mPlaces;

	public CheckInStepOneListAdapter(Context context, ArrayList<Address.Place> places) {
		mContext = context;
		mPlaces = places;
	}

	@Override
	public int getCount() {
		return mPlaces.size();
	}

	@Override
	public Address.Place getItem(int position) {
		return mPlaces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.clock_check_in_place_item, parent, false);
		// Every field is rebound because rows are recycled. A distance of exactly 0 counts as not
		// yet measured and shows nothing; otherwise the float is truncated, so 123.7 shows as 123
		// between the distance and meter strings. The radio button is reset from the selected flag
		// each time.
		Address.Place place = getItem(position);
		((TextView) convertView.findViewById(R.id.clock_place_address)).setText(place.getAddress());
		((TextView) convertView.findViewById(R.id.clock_place_distance)).setText(place.getDistance() == 0 ? ""
				: mContext.getString(R.string.distance) + (int) place.getDistance() + mContext.getString(R.string.meter));
		((RadioButton) convertView.findViewById(R.id.clock_place_selected)).setChecked(place.isSelected());
		return convertView;
	}
}
