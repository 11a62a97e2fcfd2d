/*
 * Shows and edits who may access one document. Three ViewPager pages list editors, users and
 * readers, and each page has its own Auth_bean list and Auth_Adapter. init reads the document from
 * the intent, builds the pages and loads the editor list; the other pages load through getDatas
 * when they are first selected while empty. Tapping a row opens a dialog that moves the entry to
 * another permission type through changePermission or removes it through deletePermission. The add
 * button opens member selection, and onActivityResult sends the chosen ids to AddPermission, which
 * reloads the page's list on success. Several callbacks choose their list from the page shown when
 * they run.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.domain.Auth_bean;
import cn.com.pelrovio.projectk.domain.Document_bean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.selnetor.meeting.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: PurviewDetail
 * @Description: 权限列表详情//（可编辑 可阅读 有权限）
 */
public class PurviewDetail extends BaseActivity {

    /**
     * Document whose permissions are shown, read from the "document_bean" intent extra. Its
     * documents id goes into every request made here, and its member id decides whether the add
     * button is visible.
     */
    private Document_bean currentBean;

    /**
     * Type codes sent to the server. Each one equals its page index plus 2 (editors on page 0 ->
     * 2, users on page 1 -> 3, readers on page 2 -> 4), and onActivityResult relies on this when
     * it sends getCurrentItem() + 2.
     */
    public static final int USER_ID = 3;
    public static final int EDITOR_ID = 2;// 本资源可编辑人员对应Tag id
    public static final int READER_ID = 4;// 本资源可阅读人员对应Tag id

    /**
     * linear_other always points at the tab currently drawn highlighted, so the page listener can
     * reset it before it highlights the new tab.
     */
    LinearLayout linear_left, linear_right, linear_middle, linear_other;
    /**
     * Same view as linear_left; it is used only to give the first tab its starting highlight in
     * init.
     */
    LinearLayout linear;
    ViewPager viewPager;
    LayoutInflater inflater;
    AQuery aq;
    ListView list_editer, list_user, list_reader;
    /**
     * The three page views in page order; pagerAdapter reads them by position.
     */
    List<View> listdatas = new ArrayList<View>();
    /**
     * Rows for each page. getDatas replaces their contents, and the row-click handlers read auth
     * ids from them by row position.
     */
    List<Auth_bean> list_Datas_editer = new ArrayList<Auth_bean>();
    List<Auth_bean> list_Datas_user = new ArrayList<Auth_bean>();
    List<Auth_bean> list_Datas_reader = new ArrayList<Auth_bean>();
    pagerAdapter pager;
    /**
     * One adapter per page; deletePermission and changePermission edit rows through getDatas() on
     * these adapters and then notify them.
     */
    Auth_Adapter adapter_edtor, adapter_user, adapter_reader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.purviewdetail);
        super.onCreate(savedInstanceState);
        setTitle(R.string.purview_list);
        // init does all setup, including the first network request.
        init();
    }

    /**
     * Order matters here: the pages and adapters must exist before getDatas(EDITOR_ID), whose
     * callback notifies adapter_edtor, and aq must exist before the add-button check and the fetch
     * use it.
     */
    public void init() {

        Intent intent = getIntent();
        if (intent != null) {
            currentBean = (Document_bean) intent
                    .getSerializableExtra("document_bean");
        }

        linear = (LinearLayout) findViewById(R.id.linear_left);
        linear_left = (LinearLayout) findViewById(R.id.linear_left);
        linear_other = linear_left;
        linear_middle = (LinearLayout) findViewById(R.id.linear_middle);
        linear_right = (LinearLayout) findViewById(R.id.linear_right);
        // Tab 0 starts highlighted because page 0 is the first page shown.
        linear.setBackgroundColor(getResources().getColor(R.color.centry_gray));

        viewPager = (ViewPager) findViewById(R.id.viewpager_id);
        inflater = LayoutInflater.from(this);

        // All three pages inflate the same layout; each ListView gets its own adapter over its own
        // list.
        View view_editer = inflater.inflate(R.layout.listview, null);
        list_editer = (ListView) view_editer.findViewById(R.id.list);
        adapter_edtor = new Auth_Adapter(list_Datas_editer, this);
        list_editer.setAdapter(adapter_edtor);
        listdatas.add(view_editer);

        View view_user = inflater.inflate(R.layout.listview, null);
        list_user = (ListView) view_user.findViewById(R.id.list);
        adapter_user = new Auth_Adapter(list_Datas_user, this);
        list_user.setAdapter(adapter_user);
        listdatas.add(view_user);

        View view_reader = inflater.inflate(R.layout.listview, null);
        list_reader = (ListView) view_reader.findViewById(R.id.list);
        adapter_reader = new Auth_Adapter(list_Datas_reader, this);
        list_reader.setAdapter(adapter_reader);
        listdatas.add(view_reader);

        pager = new pagerAdapter(listdatas);
        viewPager.setAdapter(pager);
        viewPager.setCurrentItem(0);

        // The listener is registered after setCurrentItem(0), so the first selection does not
        // trigger it; the first page's data is fetched directly below instead.
        viewPager.setOnPageChangeListener(new pageChangeListener());

        aq = new AQuery(this);
        // The add button is shown only when the logged-in member's id matches the member id
        // recorded on the document. The bean's id is joined with "" so that two strings are
        // compared.
        if (GlobalVar.UserInfo.member_id.equals(currentBean.getMember_id()
                + "")) {
            aq.id(R.id.bt_addpeople).visibility(View.VISIBLE);
        } else {
            aq.id(R.id.bt_addpeople).visibility(View.GONE);
        }
        // Only the editor list loads now; the user and reader lists load when their pages are
        // selected.
        getDatas(EDITOR_ID);

        // A tap on any row opens the edit dialog with the row position and its auth id. The same
        // position is used again to change the list once the server answers.
        list_editer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                deleteCurrentSelectPermision(position,
                        list_Datas_editer.get(position).getAuth_id());

            }
        });
        list_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                deleteCurrentSelectPermision(position, list_Datas_user.get(
                        position).getAuth_id());
            }
        });

        list_reader.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                deleteCurrentSelectPermision(position, list_Datas_reader.get(
                        position).getAuth_id());
            }
        });

    }

    /**
     * Handles clicks by view id. The three tabs only switch pages, and the page listener then
     * moves the highlight and loads data. The add button opens ActMemberSelect in multi-choice
     * mode with request code 0, and its result arrives in onActivityResult.
     */
    public void OnTabClick(View view) {
        switch (view.getId()) {
            case R.id.linear_left:
                viewPager.setCurrentItem(0);
                break;
            case R.id.linear_middle:
                viewPager.setCurrentItem(1);
                break;
            case R.id.linear_right:
                viewPager.setCurrentItem(2);
                break;
            case R.id.bt_addpeople:
                Intent i = new Intent(this, ActMemberSelect.class);
                i.putExtra("isMultiChoice", true);
                startActivityForResult(i, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Any RESULT_OK result that carries data is treated as a member selection; requestCode is
        // not checked.
        if (resultCode == RESULT_OK && data != null) {

            // Selected items arrive as a HashSet of SortModel. getType() 0 marks a member, 1 a
            // department and 2 a group.
            HashSet<SortModel> memberData = (HashSet<SortModel>) data
                    .getExtras().getSerializable("selectMembers");
            List<Auth_bean> list_current = null;
            // The target list follows the page on screen when the result comes back.
            if (viewPager.getCurrentItem() == 0) {

                list_current = list_Datas_editer;
            } else if (viewPager.getCurrentItem() == 1) {

                list_current = list_Datas_user;
            } else {

                list_current = list_Datas_reader;
            }

            // A missing or empty selection sends nothing.
            if (memberData != null && memberData.size() != 0) {
                // 已在当前列表中的成员、部门、群组不再重复添加
                for (Auth_bean bean : list_current) {
                    // Each selected item is checked against every row of the target list. A match
                    // on the id field for its type sets it as not useful, so it is left out of the
                    // strings built below. Auth_bean ids are turned into strings with + "" for the
                    // comparison.
                    for (SortModel bean_add : memberData) {
                        if (bean_add.getType() == 0) {
                            if (bean_add.getMember_id().equals(bean.getMember_id() + "")) {
                                bean_add.setUserful(false);
                            }
                        } else if (bean_add.getType() == 1) {
                            if (bean_add.getDepartment_id().equals(bean.getDepartment_id() + "")) {
                                bean_add.setUserful(false);
                            }
                        } else if (bean_add.getType() == 2) {
                            if (bean_add.getGroup_id().equals(bean.getGroup_id() + "")) {
                                bean_add.setUserful(false);
                            }
                        }
                    }
                }
                // Builds one comma-separated string per kind. For example, members 5 and 9 give
                // "5,9," and the trailing comma is cut later to leave "5,9". HashSet iteration
                // order decides the order of the ids.
                String member_id = "", department_id = "", group_id = "";
                for (SortModel bean_add : memberData) {
                    if (bean_add.isUserful()) {
                        if (bean_add.getType() == 0) {
                            member_id = member_id + bean_add.getMember_id() + ",";
                        } else if (bean_add.getType() == 1) {
                            department_id = department_id + bean_add.getDepartment_id()
                                    + ",";
                        } else if (bean_add.getType() == 2) {
                            group_id = group_id + bean_add.getGroup_id() + ",";
                        }
                    }
                }

                // Only the last comma is removed; a string that got no ids stays empty.
                if (!member_id.equals("")) {
                    member_id = member_id.substring(0, member_id.length() - 1);
                }
                if (!department_id.equals("")) {
                    department_id = department_id.substring(0,
                            department_id.length() - 1);
                }
                if (!group_id.equals("")) {
                    group_id = group_id.substring(0, group_id.length() - 1);
                }

                // Called even when every selected item was filtered out, and then all three id
                // strings are empty. auth_type is the page index plus 2; for example, page 1
                // (users) sends 3, which is USER_ID.
                AddPermission(currentBean.getDocuments_id() + "",
                        member_id, department_id, group_id,
                        viewPager.getCurrentItem() + 2);

            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Moves the tab highlight to follow the page and loads a page's list on demand.
     */
    class pageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Un-highlights the previous tab before linear_other is moved to the new one.
            linear_other.setBackgroundColor(getResources().getColor(
                    R.color.deep_gray));
            switch (position) {
                case 0:
                    linear_other = linear_left;
                    // Fetches only when the list is empty. A page whose server list is empty is
                    // fetched again on every visit, while a filled list is not refreshed by
                    // switching pages.
                    if (list_Datas_editer.isEmpty()) {
                        getDatas(EDITOR_ID);
                    }
                    break;
                case 1:
                    linear_other = linear_middle;
                    if (list_Datas_user.isEmpty()) {
                        getDatas(USER_ID);
                    }
                    break;
                case 2:
                    linear_other = linear_right;
                    if (list_Datas_reader.isEmpty()) {
                        getDatas(READER_ID);
                    }
                    break;

                default:
                    break;
            }
            // Highlights the tab that now matches the selected page.
            linear_other.setBackgroundColor(getResources().getColor(
                    R.color.centry_gray));
        }
    }

    // 可编辑 可阅读 有权限权限列表的适配器
    class pagerAdapter extends PagerAdapter {

        /**
         * The same list instance init filled, so the pages stay in editor, user, reader order.
         */
        List<View> listdatas;

        private pagerAdapter(List<View> listdatas) {
            this.listdatas = listdatas;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public int getCount() {
            return listdatas.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the pager but keeps it in listdatas, so the same instance is
            // added again when the page comes back.
            container.removeView((View) object);
        }

        /**
         * Uses the overload that takes a View container and casts it to ViewPager; each page view
         * is added and also returned as its own key.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(listdatas.get(position));
            return listdatas.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every page as changed after
            // notifyDataSetChanged on this adapter and create it again.
            return POSITION_NONE;
        }

    }

    /**
     * Loads the list for one type code and replaces the matching page list. The progress view
     * shown here is hidden on every way out of the callback: after success, after a parse failure,
     * on a non-200 reply, and on a non-zero code before the early return.
     */
    public void getDatas(final int type) {

        aq.id(R.id.progress_purview_detail).getView().setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(this.getActivity()));
        params.put("documents_id", currentBean.getDocuments_id());
        params.put("type", type);

        aq.ajax(HttpAddress.DOCUMENT_AUTH_LIST, params, String.class,
                new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String result,
                                         AjaxStatus status) {
                        Log.i("purviewdetail:", "" + result); // result is null when offline
                        // A non-200 status or a null body leaves the lists unchanged and only
                        // hides the progress view.
                        if (status.getCode() == 200 && result != null) {
                            JSONObject json_obj;
                            try {
                                // If the body does not parse, a second attempt drops its first
                                // character, which covers a body with one leading extra character
                                // such as a byte order mark. If that also fails, control goes to
                                // the outer catch.
                                try {
                                    json_obj = new JSONObject(result);
                                } catch (Exception e) {
                                    Log.getStackTraceString(e);
                                    json_obj = new JSONObject(result.substring(1));
                                }
                                // Code 0 means success. data.auth_list is turned into Auth_bean
                                // rows by Auth_bean.str2List.
                                if (json_obj.getInt("code") == 0) {
                                    JSONArray json_auth_list = json_obj
                                            .getJSONObject("data")
                                            .getJSONArray("auth_list");
                                    // The type passed in, not the current page, chooses the list,
                                    // so a reply that arrives after a page switch still fills the
                                    // right list. A type other than the three constants matches no
                                    // case and changes nothing.
                                    switch (type) {
                                        case EDITOR_ID:
                                            list_Datas_editer.clear();
                                            list_Datas_editer.addAll(Auth_bean
                                                    .str2List(json_auth_list
                                                            .toString()));
                                            adapter_edtor
                                                    .notifyDataSetChanged();

                                            break;
                                        case USER_ID:
                                            list_Datas_user.clear();
                                            list_Datas_user.addAll(Auth_bean
                                                    .str2List(json_auth_list
                                                            .toString()));
                                            adapter_user.notifyDataSetChanged();
                                            break;
                                        case READER_ID:
                                            list_Datas_reader.clear();
                                            list_Datas_reader.addAll(Auth_bean
                                                    .str2List(json_auth_list
                                                            .toString()));
                                            adapter_reader
                                                    .notifyDataSetChanged();
                                            break;
                                    }
                                } else {
                                    aq.id(R.id.progress_purview_detail).getView().setVisibility(View.GONE);
                                    // On a non-zero code, ShowServiceMessage receives the code as
                                    // a string to show the server's message.
                                    ShowServiceMessage.Show(getActivity(),
                                            json_obj.getString("code"));
                                    return;
                                }
                            } catch (Exception e) {
                                Log.getStackTraceString(e);
                                aq.id(R.id.progress_purview_detail).getView().setVisibility(View.GONE);
                            }
                        }
                        aq.id(R.id.progress_purview_detail).getView().setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Grants auth_type on the given document ids to comma-separated member, department and group
     * ids; all_member is always sent as 0. On success the progress view stays visible, because
     * getDatas(auth_type) reloads the list and hides it when that reply ends.
     */
    public void AddPermission(final String documents_ids,
                              String member_id, String department_id, String group_id,
                              final int auth_type) {
        aq.id(R.id.progress_purview_detail).getView().setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(this.getActivity()));
        params.put("documents_ids", documents_ids);
        params.put("member_id", member_id);
        params.put("department_id", department_id);
        params.put("group_id", group_id);

        params.put("all_member", 0);// 0或1
        params.put("auth_type", auth_type);

        aq.ajax(HttpAddress.GL_ADDRESS + "api/documents/documents_auth_add",
                params, String.class, new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String result,
                                         AjaxStatus status) {

                        Log.i("上传:", "" + result); // result is null when offline
                        if (status.getCode() == 200 && result != null) {

                            String s = result.replace("\ufeff", "");
                            JSONObject jobjet;
                            try {
                                jobjet = new JSONObject(s);

                                if (jobjet.getInt("code") == 0) {
                                    // Reloads the whole list rather than inserting rows, since
                                    // this reply is read only for its code and supplies no rows or
                                    // auth ids.
                                    getDatas(auth_type);
                                } else {
                                    aq.id(R.id.progress_purview_detail).getView().setVisibility(View.GONE);
                                    ShowServiceMessage.Show(getActivity(),
                                            jobjet.getString("code"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                aq.id(R.id.progress_purview_detail).getView().setVisibility(View.GONE);
                                Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // A non-200 status or a null body shows the generic connection-error
                            // toast.
                            aq.id(R.id.progress_purview_detail).getView().setVisibility(View.GONE);
                            Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Deletes one auth entry by auth_id. On success it removes the row at position from the
     * adapter of the page shown when the reply arrives; the list is not fetched again.
     */
    public void deletePermission(final int position, long auth_id) {

        aq.id(R.id.progress_purview_detail).visibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(this.getActivity()));
        params.put("documents_id", currentBean.getDocuments_id());
        params.put("auth_id", auth_id);

        aq.ajax(HttpAddress.GL_ADDRESS
                        + "api/documents/documents_auth_delete_do", params,
                String.class, new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String result,
                                         AjaxStatus status) {

                        // The progress view is hidden as soon as the reply arrives, whatever its
                        // outcome; parse errors are only printed.
                        aq.id(R.id.progress_purview_detail).visibility(View.GONE);
                        if (status.getCode() == 200 && result != null) {

                            String s = result.replace("\ufeff", "");
                            JSONObject jobjet;
                            try {
                                jobjet = new JSONObject(s);

                                if (jobjet.getInt("code") == 0) {
                                    // position is the tapped row index kept from the click, so it
                                    // must still point at the same row when the reply is handled.
                                    if (viewPager.getCurrentItem() == 0) {
                                        adapter_edtor.getDatas().remove(
                                                position);
                                        adapter_edtor.notifyDataSetChanged();
                                    } else if (viewPager.getCurrentItem() == 1) {
                                        adapter_user.getDatas().remove(position);
                                        adapter_user.notifyDataSetChanged();
                                    } else {
                                        adapter_reader.getDatas().remove(
                                                position);
                                        adapter_reader.notifyDataSetChanged();
                                    }

                                } else {
                                    aq.id(R.id.progress_purview_detail).getView().setVisibility(View.GONE);
                                    ShowServiceMessage.Show(getActivity(),
                                            jobjet.getString("code"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

    /**
     * 改变权限
     *
     * @param auth_type 新权限 USER_ID/EDITOR_ID/READER_ID
     */
    public void changePermission(final int position, long auth_id,
                                 final int auth_type) {

        // Uses the base activity's progress dialog instead of the inline progress view, and the
        // callback dismisses it first on every reply.
        showProgreessDialog(null);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(this.getActivity()));
        // The key here is documents_ids, as in AddPermission, while getDatas and deletePermission
        // send documents_id.
        params.put("documents_ids", currentBean.getDocuments_id());
        params.put("auth_id", auth_id);
        params.put("auth_type", auth_type);

        aq.ajax(HttpAddress.GL_ADDRESS + "api/documents/documents_auth_update",
                params, String.class, new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String result,
                                         AjaxStatus status) {

                        dismissProgressDialog();
                        if (status.getCode() == 200 && result != null) {

                            String s = result.replace("\ufeff", "");
                            JSONObject jobjet;
                            try {
                                jobjet = new JSONObject(s);
                                // The destination follows the new auth_type: EDITOR_ID goes to
                                // adapter_edtor, USER_ID to adapter_user and any other value to
                                // adapter_reader. The source is always the adapter of the page on
                                // screen.
                                Auth_Adapter adapter = auth_type == EDITOR_ID ? adapter_edtor
                                        : auth_type == USER_ID ? adapter_user
                                        : adapter_reader;
                                if (jobjet.getInt("code") == 0) {
                                    if (viewPager.getCurrentItem() == 0) {
                                        // The row is added to the destination before it is removed
                                        // from the source, because the add reads the row by the
                                        // same position. An empty destination may never have been
                                        // fetched, so it stays empty and its page fetches it.
                                        if (!adapter.getDatas().isEmpty()) adapter.getDatas().add(
                                                adapter_edtor.getDatas().get(
                                                        position));
                                        adapter_edtor.getDatas().remove(
                                                position);
                                        adapter_edtor.notifyDataSetChanged();
                                    } else if (viewPager.getCurrentItem() == 1) {
                                        if (!adapter.getDatas().isEmpty()) adapter.getDatas().add(
                                                adapter_user.getDatas().get(
                                                        position));
                                        adapter_user.getDatas().remove(position);
                                        adapter_user.notifyDataSetChanged();
                                    } else {
                                        if (!adapter.getDatas().isEmpty()) adapter.getDatas().add(
                                                adapter_reader.getDatas().get(
                                                        position));
                                        adapter_reader.getDatas()
                                                .remove(position);
                                        adapter_reader.notifyDataSetChanged();
                                    }

                                    // The destination is notified too, since it may have gained
                                    // the moved row.
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // A non-zero code hides the inline progress view and shows the
                                    // server message; a parse error is only printed.
                                    aq.id(R.id.progress_purview_detail).getView().setVisibility(View.GONE);
                                    ShowServiceMessage.Show(getActivity(),
                                            jobjet.getString("code"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

    // 可编辑 可阅读 有 对已有的权限人员做修改或删除操作
    private void deleteCurrentSelectPermision(final int itemPosition,
                                              final long auth_id) {

        // Builds a three-entry dialog. Entries 0 and 1 name the two permission types the row does
        // not already have, and entry 2 deletes it. The labels match the codes in the click
        // handler: purviewdetail_title_4 goes with EDITOR_ID, purviewdetail_title_1 with USER_ID
        // and purviewdetail_title_2 with READER_ID.
        final ListItemDialog listDialog = new ListItemDialog(getActivity());
        listDialog.setNoTitle();
        String[] strItems = null;
        if (viewPager.getCurrentItem() == 0) {
            strItems = new String[]{getString(R.string.purviewdetail_title_1),
                    getString(R.string.purviewdetail_title_2),
                    getString(R.string.purviewdetail_title_3)};
        } else if (viewPager.getCurrentItem() == 1) {
            strItems = new String[]{getString(R.string.purviewdetail_title_4),
                    getString(R.string.purviewdetail_title_2),
                    getString(R.string.purviewdetail_title_3)};
        } else {
            strItems = new String[]{getString(R.string.purviewdetail_title_4),
                    getString(R.string.purviewdetail_title_1),
                    getString(R.string.purviewdetail_title_3)};
        }

        listDialog.setItems(strItems, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Entry 2 deletes on every page; itemPosition and auth_id come from the tapped
                // row.
                if (position == 2) {// 删除
                    deletePermission(itemPosition, auth_id);
                } else {
                    // The page is read again at click time. The dialog sits over the pager, so it
                    // normally matches the page used to pick the labels. For example, on page 1
                    // entry 0 sends EDITOR_ID and entry 1 sends READER_ID.
                    if (viewPager.getCurrentItem() == 0) {

                        if (position == 0) {
                            changePermission(itemPosition, auth_id, USER_ID);
                        } else {
                            changePermission(itemPosition, auth_id, READER_ID);
                        }
                    } else if (viewPager.getCurrentItem() == 1) {
                        if (position == 0) {
                            changePermission(itemPosition, auth_id, EDITOR_ID);
                        } else {
                            changePermission(itemPosition, auth_id, READER_ID);
                        }
                    } else {
                        if (position == 0) {
                            changePermission(itemPosition, auth_id, EDITOR_ID);
                        } else {
                            changePermission(itemPosition, auth_id, USER_ID);
                        }
                    }
                }

                // The dialog closes after any choice, and the request it started finishes on its
                // own.
                listDialog.dismiss();

            }
        });

        // Shown without a title; nothing happens until an entry is tapped.
        listDialog.show();

    }

}
