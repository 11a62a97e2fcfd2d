/*
 * Shows the contents of one document-center folder as a list inflated from doc_list_sub, laid out
 * over frameLay. The constructor sizes the view, tags the list with this object and starts load().
 * load() posts the token, list type, folder id and folder path to DOCUMENT_LIST. On a good answer
 * it sets a Document_list_adp over the rows, or shows an empty or error message in doc_sub_empty.
 * Tapping a row opens Document_Detail with that row's bean. DoucmentUploadAct also uses pathOf, so
 * an upload goes to the same path this list is read from.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Document_bean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.selnetor.meeting.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The contents of one opened folder, stacked over frameLay just below the folder row (which the
 * parent list scrolls to its top). Its list carries this object as its tag.
 */
public class Document_list_sub {
    private final Context context;
    private final Document_bean folder;
    private final int type;
    private final FrameLayout frameLay;
    private final View contentView;
    private final ListView listView;
    /**
     * Rows from the last answer that parsed. The field stays null until the first answer, and a
     * later failed load leaves the previous rows in place.
     */
    private List<Document_bean> datas;

    public Document_list_sub(Context context, Document_bean folder, int type, FrameLayout frameLay) {
        this.context = context;
        this.folder = folder;
        this.type = type;
        this.frameLay = frameLay;
        contentView = ((Activity) context).getLayoutInflater().inflate(R.layout.doc_list_sub, frameLay, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // each open level sits one folder row lower than the one under it
        lp.topMargin = frameLay.getChildCount() * context.getResources().getDimensionPixelSize(R.dimen.doc_folder_row_height);
        contentView.setLayoutParams(lp);
        listView = (ListView) contentView.findViewById(R.id.contact_orgizationsub_listview);
        // The tag lets code that holds only the ListView get back to this object.
        listView.setTag(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Document_list_sub.this.context, Document_Detail.class);
                // The adapter is built over the same datas list, so the clicked position indexes
                // the bean shown in that row.
                intent.putExtra("document_bean", datas.get(position));
                Document_list_sub.this.context.startActivity(intent);
            }
        });
        load();
    }

    public View getContentView() {
        return contentView;
    }

    /** Reloads the folder's contents from the server. */
    public void notifyDataSetChanged() {
        load();
    }

    /** Path of the folder row itself: the path of the folder holding it, its name and "/". */
    static String pathOf(Document_bean folder) {
        // For example, dir_path "Team/" and name "Reports" give "Team/Reports/". A null dir_path
        // gives "Reports/".
        return (folder.getDir_path() == null ? "" : folder.getDir_path()) + folder.getDocuments_name() + "/";
    }

    private void load() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(context));
        params.put("type", type);
        params.put("folder_id", folder.getDocuments_id());
        params.put("dir_path", pathOf(folder));
        new AQuery(contentView).ajax(HttpAddress.DOCUMENT_LIST, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String result, AjaxStatus status) {
                // The label is hidden on every answer, so a message from an earlier load does not
                // stay over freshly loaded rows.
                new AQuery(contentView).id(R.id.doc_sub_empty).visibility(View.GONE);
                // A non-200 status or a missing body shows the connection error in the label and
                // leaves the current adapter as it is.
                if (status.getCode() != 200 || result == null) {
                    new AQuery(contentView).id(R.id.doc_sub_empty).visibility(View.VISIBLE).text(R.string.toast_public_connecterror);
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") != 0) {
                        // A server error code shows its message and leaves the list and datas
                        // unchanged.
                        ShowServiceMessage.Show(context, object.getInt("code") + "");
                        return;
                    }
                    datas = Document_bean.str2List(object.getJSONObject("data").getString("documents_list"));
                } catch (Exception e) {
                    // A parse failure is only logged. The label stays hidden, and the previous
                    // adapter and datas remain.
                    e.printStackTrace();
                    return;
                }
                if (datas.isEmpty()) {
                    // no adapter: the upload screen then takes the folder row itself as its target
                    listView.setAdapter(null);
                    new AQuery(contentView).id(R.id.doc_sub_empty).visibility(View.VISIBLE).text(R.string.no_more_data);
                } else {
                    // The adapter receives this list and frameLay as well as the rows and the
                    // type.
                    listView.setAdapter(new Document_list_adp(context, datas, listView, type, frameLay, false));
                }
            }
        });
    }
}
