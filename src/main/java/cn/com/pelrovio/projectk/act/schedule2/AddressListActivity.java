/*
 * Turns the serialized place list from the starting intent into one text row per place: the
 * address, two spaces, the distance and the meter unit. Tapping row n returns places.get(n) under
 * the same "place" key with RESULT_OK and closes, so rows and list indexes must stay in the same
 * order.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.clocking.Address;

import com.selnetor.meeting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Check-in place picker: lists the places of extra "place" (address and distance) and returns
 * the tapped one under "place".
 */
public class AddressListActivity extends BaseActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final List<Address.Place> places = (List<Address.Place>) getIntent().getSerializableExtra("place");
		List<String> rows = new ArrayList<String>();
		// With no extra the list stays empty, so no row can be tapped and the listener never reads
		// the null list.
		if (places != null)
			for (Address.Place p : places)
				rows.add(p.getAddress() + "  " + p.getDistance() + getString(R.string.meter));
		setContentView(R.layout.sched_list);
		setTitle(R.string.sched_pick_place);
		ListView list = (ListView) findViewById(R.id.sched_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra("place", places.get(position)));
				finish();
			}
		});
	}
}
