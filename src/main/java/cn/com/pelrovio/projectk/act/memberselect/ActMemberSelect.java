/*
 * Builds one checkable list of members, departments, groups and optionally outside e-mail
 * addresses, and returns the checked rows. The members JSON comes from Cakecontrol and the outside
 * addresses from Preference; only when either cache is empty does load fetch both from
 * CONTACTS_SELECT_LIST and store them. show parses them into the models list and a parallel list
 * of labels, so a row's list position is its index in models, which finishWith relies on when it
 * reads the checked positions.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.email.Act_PeopleSelect_New;
import cn.com.pelrovio.projectk.act.email.EmailAddress_Bean;
import cn.com.pelrovio.projectk.act.email.Preference;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DbUtil;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.selnetor.meeting.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Member picker. Extras: "isMultiChoice" (default false: a tap picks one and returns),
 * "chose_external" (also offer outside contacts, type 3), "is_select_depart" (default true: offer
 * departments). Groups are always offered. Returns RESULT_OK with "selectMembers" =
 * HashSet&lt;SortModel&gt;. The lists are cached (Cakecontrol, Preference) until log-out.
 */
public class ActMemberSelect extends BaseActivity {
    /**
     * Parallel to the adapter's labels: add appends to both at once, and show clears this before
     * each rebuild.
     */
    private final List<SortModel> models = new ArrayList<SortModel>();
    private ListView listView;
    private boolean multi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.doc_member_select);
        super.onCreate(savedInstanceState);
        setTitle(R.string.doc_member_select_title);
        multi = getIntent().getBooleanExtra("isMultiChoice", false);
        listView = (ListView) findViewById(R.id.doc_member_list);
        // In single-choice mode the ListView checks the tapped row before calling the click
        // listener, so finishWith finds exactly that row checked.
        listView.setChoiceMode(multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!multi) {
                    finishWith();
                }
            }
        });
        if (multi) {
            setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWith();
                }
            });
        }
        if (getIntent().getBooleanExtra("chose_external", false)) {
            // Outside e-mail addresses are added and removed in Act_PeopleSelect_New.
            Button addOutside = new Button(this);
            addOutside.setText(R.string.doc_email_outside_add);
            addOutside.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(getActivity(), Act_PeopleSelect_New.class)
                            .putExtra("emailType", OUTSIDE_EMAIL_TYPE), 3);
                }
            });
            // Added as a non-selectable footer; footer positions come after every model row, and
            // finishWith only scans indexes below models.size(), so the button is never returned
            // as a pick.
            listView.addFooterView(addOutside, null, false);
        }
        String members = Cakecontrol.getMembersData(this);
        String outside = Preference.getEmailAddress(this);
        // Both caches must hold something; if either is missing the whole list is fetched again,
        // since load writes the two together.
        if (members != null && outside != null) {
            show(members, outside);
        } else {
            load();
        }
    }

    /** The emailType under which the outside addresses the picker offers are saved. */
    private static final String OUTSIDE_EMAIL_TYPE = "3";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String members = Cakecontrol.getMembersData(this);
        String outside = Preference.getEmailAddress(this);
        // Request 3 is the outside-address screen; on any result the list is rebuilt from the
        // caches so addresses saved there appear. If a cache is empty nothing is redrawn.
        if (requestCode == 3 && members != null && outside != null) {
            show(members, outside);
        }
    }

    private void finishWith() {
        HashSet<SortModel> selected = new HashSet<SortModel>();
        // Positions map one to one onto models because the list has no header views; with members
        // A and B and department D, checking positions 0 and 2 returns A and D.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < models.size(); i++) {
            if (checked.get(i)) {
                selected.add(models.get(i));
            }
        }
        // An empty pick keeps the screen open with a hint instead of returning an empty set.
        if (selected.isEmpty()) {
            Toast.makeText(this, R.string.wei_email_select_people, Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle b = new Bundle();
        b.putSerializable("selectMembers", selected);
        setResult(RESULT_OK, new Intent().putExtras(b));
        finish();
    }

    private void load() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(this));
        findViewById(R.id.pub_progress).setVisibility(View.VISIBLE);
        new AQuery(this).ajax(HttpAddress.CONTACTS_SELECT_LIST, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String result, AjaxStatus status) {
                findViewById(R.id.pub_progress).setVisibility(View.GONE);
                if (status.getCode() != 200 || result == null) {
                    Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // A leading byte order mark would make JSONObject reject the text, so it is
                    // removed first.
                    JSONObject object = new JSONObject(result.replace("\ufeff", ""));
                    if (object.getInt("code") != 0) {
                        ShowServiceMessage.Show(getActivity(), object.getInt("code") + "");
                        return;
                    }
                    JSONObject data = object.getJSONObject("data");
                    // The outside array is split off and stored by itself ("[]" when absent), then
                    // removed from data, so the members cache holds only members, departments and
                    // groups.
                    String outside = data.optJSONArray("outside") == null ? "[]" : data.optJSONArray("outside").toString();
                    data.remove("outside");
                    Cakecontrol.saveMembersData(getActivity(), data.toString());
                    Preference.saveEmailAddress(getActivity(), outside);
                    show(data.toString(), outside);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void show(String membersJson, String outsideJson) {
        models.clear();
        List<String> labels = new ArrayList<String>();
        // A parse error stops the filling where it happened; the rows added until then are still
        // shown.
        try {
            JSONObject data = new JSONObject(membersJson);
            // The type values are 0 member, 1 department, 2 group, 3 outside address, and rows
            // appear in this order.
            add(data.optJSONArray("members"), 0, "", labels);
            if (getIntent().getBooleanExtra("is_select_depart", true)) {
                add(data.optJSONArray("departments"), 1, "(" + getString(R.string.person_department) + ")", labels);
            }
            add(data.optJSONArray("groups"), 2, "(" + getString(R.string.group) + ")", labels);
            if (getIntent().getBooleanExtra("chose_external", false)) {
                add(new JSONArray(outsideJson), 3, "(" + getString(R.string.doc_member_outside) + ")", labels);
                // Addresses saved locally under OUTSIDE_EMAIL_TYPE follow the server's outside
                // list, each using the address as both member_id and member_name.
                JSONArray saved = new JSONArray();
                for (EmailAddress_Bean b : DbUtil.findEmailAddress(this, OUTSIDE_EMAIL_TYPE)) {
                    saved.put(new JSONObject().put("member_id", b.getEmailAddress()).put("member_name", b.getEmailAddress()));
                }
                add(saved, 3, "(" + getString(R.string.doc_member_outside) + ")", labels);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The row layout follows the choice mode, so single mode shows single-choice rows and
        // multi mode check boxes.
        listView.setAdapter(new ArrayAdapter<String>(this, multi ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, labels));
    }

    private void add(JSONArray array, int type, String suffix, List<String> labels) {
        // A missing array adds nothing, so a reply without groups simply has no group rows.
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            SortModel m = new SortModel();
            m.setType(type);
            String name;
            if (type == 1) {
                m.setDepartment_id(o.optString("department_id"));
                name = o.optString("department_name");
                m.setDepartment_name(name);
            } else if (type == 2) {
                m.setGroup_id(o.optString("group_id"));
                name = o.optString("group_name");
                m.setGroup_name(name);
            } else {
                m.setMember_id(o.optString("member_id"));
                name = o.optString("member_name");
                m.setMember_name(name);
            }
            models.add(m);
            labels.add(name + suffix);
        }
    }
}
