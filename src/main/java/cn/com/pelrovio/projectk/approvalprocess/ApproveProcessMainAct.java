/*
 * Shows one of two server lists in a single adapter, switching by listType; each switch empties
 * the shown rows at once and then reloads. Tapping a row opens the form screen for its type_id in
 * view mode, with the row bean and whether the member may audit it. "New" fetches the flow list
 * and opens the chosen flow's form with its list bean. Both requests go through data(), which
 * shows any error itself.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.selnetor.meeting.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Approval centre: two lists, the member's applications and those waiting for the member's audit
 * (tap opens the form in view mode, auditable when can_audit is 1), and "new" picks a flow to
 * apply for. Messages open it with extra "subId": 25, 28 and 68 (an audit for you) show the
 * waiting list, the others the member's own. The list is reloaded whenever a form returns.
 */
public class ApproveProcessMainAct extends BaseActivity {
	/** Form screen per type_id 1..7 and the type extra it needs. */
	private static final Class<?>[] FORMS = { Finance_BusinesTripAct.class, Finance_BusinesTripAct.class,
			Finance_EntertainAct.class, Finance_EntertainAct.class, Finance_NormalAct.class,
			Finance_ProjAdvanceAct.class, Finance_PropertyAct.class };
	/**
	 * Same order as FORMS at index typeId - 1, so type_id 2 opens the trip form with its preview
	 * type and type_id 5 opens the normal form with 0.
	 */
	private static final int[] FORM_TYPES = { Finance_BusinesTripAct.BUSINESSTRIP, Finance_BusinesTripAct.BUSINESSTRIP_PREVIEW,
			Finance_EntertainAct.ENTERTAIN, Finance_EntertainAct.ENTERTAIN_PREVIEW, 0, 0, 0 };

	private AQuery aq;
	/**
	 * Backing list of the adapter; any change must be followed by notifyDataSetChanged.
	 */
	private final List<ApvStatueBean> items = new ArrayList<ApvStatueBean>();
	private ArrayAdapter<ApvStatueBean> adapter;
	/** APPROVALPROCESS_LIST type: 1 my applications, 2 waiting for my audit. */
	private int listType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.misc_approve_main);
		super.onCreate(savedInstanceState);
		aq = new AQuery(this);
		setTitle(R.string.misc_approval_centre);
		aq.id(R.id.title_right).image(R.drawable.misc_icon_add).visible().clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadFlows();
			}
		});
		adapter = new ArrayAdapter<ApvStatueBean>(this, android.R.layout.simple_list_item_2, android.R.id.text1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				ApvStatueBean b = items.get(position);
				// The status text index is status & 3, which is always 0 to 3; status 5 uses entry
				// 1.
				new AQuery(v).id(android.R.id.text1).text(b.getTitle()).id(android.R.id.text2)
						.text(b.getMember_name() + "  " + b.getCreate_date() + "  "
								+ getResources().getStringArray(R.array.misc_apv_status)[b.getStatus() & 3]);
				return v;
			}
		};
		ListView list = (ListView) findViewById(R.id.misc_apv_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ApvStatueBean b = items.get(position);
				Intent i = formIntent(b.getType_id(), b.getFlow_id());
				// Rows with a type_id outside 1..7 are not opened.
				if (i == null)
					return;
				i.putExtra(FinanceBaseAct.EXTRA_STATUE_BEAN, b);
				i.putExtra("isReplyable", b.getCan_audit() == 1);
				// Request code 1 opens an existing form and 0 a new one; onActivityResult treats
				// both alike.
				startActivityForResult(i, 1);
			}
		});
		int subId = getIntent().getIntExtra("subId", 0);
		// Subject ids 25, 28 and 68 start on the waiting-for-audit list; any other value, or none,
		// starts on the member's own.
		showList(subId == 25 || subId == 28 || subId == 68 ? 2 : 1);
		// One listener per tab, each capturing its own type, so a tap reloads that list even when
		// it is already showing.
		for (final int type : new int[] { 1, 2 })
			aq.id(type == 1 ? R.id.misc_apv_tab_mine : R.id.misc_apv_tab_audit).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showList(type);
				}
			});
	}

	private void showList(int type) {
		listType = type;
		aq.id(R.id.misc_apv_tab_mine).textColor(type == 1 ? 0xFF2E86DE : 0xFF666666);
		aq.id(R.id.misc_apv_tab_audit).textColor(type == 2 ? 0xFF2E86DE : 0xFF666666);
		// Rows are cleared before the reload so the old list isn't shown under the new tab while
		// the request runs; a failed request leaves the list empty.
		items.clear();
		adapter.notifyDataSetChanged();
		loadList();
	}

	private Intent formIntent(int typeId, int flowId) {
		if (typeId < 1 || typeId > FORMS.length)
			return null;
		Intent i = new Intent(this, FORMS[typeId - 1]);
		// Both form-type keys get the same value, whichever class is opened.
		i.putExtra(Finance_BusinesTripAct.BUSINESSTRIPTYPE, FORM_TYPES[typeId - 1]);
		i.putExtra(Finance_EntertainAct.ENTERTAINPTYPE, FORM_TYPES[typeId - 1]);
		i.putExtra("flow_id", flowId);
		i.putExtra("type_id", typeId);
		return i;
	}

	private Map<String, Object> params() {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("token", Login_util.getInstance().getToken(this));
		return p;
	}

	/** Parses {code, data} and returns data, or null after telling the user what went wrong. */
	private String data(String body) {
		if (body == null) {
			Toast.makeText(this, R.string.network_request_failed_later_try_again, Toast.LENGTH_SHORT).show();
			return null;
		}
		try {
			JSONObject o = new JSONObject(body.trim());
			if (o.getInt("code") != 0) {
				ShowServiceMessage.Show(this, o.getInt("code") + "");
				return null;
			}
			// data must be a JSON array; an object or missing data throws and is caught, which
			// returns null with only a log entry.
			return o.getJSONArray("data").toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void loadList() {
		Map<String, Object> params = params();
		params.put("type", listType);
		aq.ajax(HttpAddress.APPROVALPROCESS_LIST, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String body, AjaxStatus status) {
				String data = data(body);
				if (data == null)
					return;
				items.clear();
				// Replaces the rows wholesale with the parsed array and updates the empty view,
				// which only a successful load does.
				items.addAll(Arrays.asList(new Gson().fromJson(data, ApvStatueBean[].class)));
				adapter.notifyDataSetChanged();
				aq.id(R.id.misc_apv_empty).visibility(items.isEmpty() ? View.VISIBLE : View.GONE);
			}
		});
	}

	private void loadFlows() {
		aq.ajax(HttpAddress.APPROVALPROCESS_FLOWLIST, params(), String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String body, AjaxStatus status) {
				String data = data(body);
				if (data == null)
					return;
				// Dialog entries follow the array order, so the index `which` points straight into
				// flows.
				final ApvProcessListBean[] flows = new Gson().fromJson(data, ApvProcessListBean[].class);
				String[] names = new String[flows.length];
				for (int i = 0; i < flows.length; i++)
					names[i] = flows[i].getFlow_name();
				new AlertDialog.Builder(ApproveProcessMainAct.this).setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A flow with an unsupported type_id is listed, but tapping it does
						// nothing.
						Intent i = formIntent(flows[which].getType_id(), flows[which].getFlow_id());
						if (i == null)
							return;
						i.putExtra(FinanceBaseAct.EXTRA_LIST_BEAN, flows[which]);
						startActivityForResult(i, 0);
					}
				}).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Even a form left with back triggers a reload, as neither code is checked.
		super.onActivityResult(requestCode, resultCode, data);
		// A submit finishes without a result, an audit with RESULT_OK: reload after either.
		loadList();
	}
}
