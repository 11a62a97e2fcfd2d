/*
 * Fragment showing a pull-to-refresh document list for one category: type 0 is my documents, 3 is
 * shared with me, any other value is company documents, and a non-null is_favorite switches it to
 * saved documents. Opening the view triggers a refresh, and getDocumentList posts the request and
 * builds a new Document_list_adp over the parsed beans. The adapter stacks an opened folder's view
 * on top of listviewLay. launchUploadAct reads that stack to choose a context bean for the upload
 * screen and remembers which folder view is on top. After a successful upload, onActivityResult
 * refreshes either that folder view or the whole list.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Document_bean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.selnetor.meeting.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：文档管理的各个项目页面
 */

@SuppressLint("ValidFragment")
public class Document_list extends Fragment {
    public static List<Document_list_sub> SubViews = new ArrayList<Document_list_sub>();
    private PullToRefreshListView listview;
    private List<Document_bean> listDocument = new ArrayList<Document_bean>();
    private AQuery aq;
    private int type;
    private Document_list_adp adp;
    private FrameLayout listviewLay;

    /**
     * Set by launchUploadAct and read once the upload returns; null means the upload started from
     * the root list.
     */
    private Document_list_sub currentSubView; // 记录最后一个子目录

    private String is_favorite;

    /**
     * With this constructor type stays 0 and is_favorite null, so the fragment shows "my
     * documents" with the upload button visible.
     */
    public Document_list() {
    }

    public Document_list(int type, String is_favorite) {
        this.type = type;
        this.is_favorite = is_favorite;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.document_parent, container, false);
        aq = new AQuery(v);
        if (type == 0) {
            aq.id(R.id.title_document).text(R.string.mydocument);
        } else if (type == 3) {
            aq.id(R.id.title_right).visibility(View.GONE);
            aq.id(R.id.title_document).text(R.string.sharetome);
        } else {
            aq.id(R.id.title_document).text(R.string.company_document);
        }

        // Checked after the type branch, so the favorites title and the hidden upload button
        // override every type.
        if (is_favorite != null) {
            aq.id(R.id.title_right).visibility(View.GONE);
            aq.id(R.id.title_document).text(R.string.my_save_document);
        }
        listview = (PullToRefreshListView) v.findViewById(R.id.listview_document);
        listviewLay = (FrameLayout) v.findViewById(R.id.doc_list_listview_lay);
        aq.id(R.id.back_document).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof BaseFragActivity) ((BaseFragActivity) getActivity()).showSlidmenuMenu(); // DcumentAct2 has no slide menu
            }
        });

        aq.id(R.id.title_right).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launchUploadAct();
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), Document_Detail.class);

                // The pull-to-refresh list shifts positions by one, so tapped position 1 opens
                // listDocument index 0; the list read is whichever one the latest refresh stored.
                intent.putExtra("document_bean", listDocument.get(position - 1));
                startActivity(intent);
            }

        });
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Pulling always reloads the root level (folder 0, empty path), whatever folders
                // are open above it.
                getDocumentList(type, 0, "", is_favorite);

            }
        });
        listview.setFailureLoadBg(R.drawable.pub_connectfailed, getString(R.string.load_error_txt));
        // Clearing the adapter and then calling setRefreshing fires onRefresh, which performs the
        // first load.
        listview.setAdapter(null);
        listview.setRefreshing();
        return v;
    }

    /**
     * 功能：启动上传页面
     */

    public void launchUploadAct() {
        Document_bean bean = null;
        ListView listv;
        // Child 0 of listviewLay is the root list and each opened folder adds one child above it,
        // so more than one child means at least one folder is open.
        if (listviewLay.getChildCount() > 1) {
            // 找到当前最上层的子目录listview，获取其中的第一个doc_bean
            listv = (ListView) listviewLay.getChildAt(listviewLay.getChildCount() - 1).findViewById(R.id.contact_orgizationsub_listview);
            // The tag on the topmost folder's ListView is its Document_list_sub, kept so that only
            // that level is reloaded after the upload.
            currentSubView = (Document_list_sub) listv.getTag();

            if (listv.getAdapter() != null) {
                // The first item in the open folder is passed along as the upload's location hint.
                bean = (Document_bean) listv.getAdapter().getItem(0);
            } else {
                // An open folder with no adapter yet falls back one level: with two children that
                // is the root list's first visible row, otherwise the first visible row of the
                // folder beneath.
                if (listviewLay.getChildCount() == 2) {
                    bean = (Document_bean) listview.getRefreshableView().getAdapter().getItem(listview.getRefreshableView().getFirstVisiblePosition());
                } else {
                    listv = (ListView) listviewLay.getChildAt(listviewLay.getChildCount() - 2).findViewById(R.id.contact_orgizationsub_listview);
                    bean = (Document_bean) listv.getAdapter().getItem(listv.getFirstVisiblePosition());
                }
            }
        } else {
            // At the root no bean is sent, so the upload screen receives a null "Document_bean".
            currentSubView = null;
        }
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.putExtra("Document_bean", bean);
        intent.setClass(getActivity(), DoucmentUploadAct.class);
        // Request code 101 ties this launch to the case handled in onActivityResult.
        startActivityForResult(intent, 101);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 101:
                if (currentSubView != null) {
                    currentSubView.notifyDataSetChanged();
                } else {
                    // No folder was open, so the whole list is reloaded through the refresh
                    // listener.
                    listview.setRefreshing();
                }
                break;
            default:
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 功能：请求返回列表的参数和返回的情况
     */

    public void getDocumentList(final int type, int folder_id, String dir_path, String isFav) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("type", type);
        params.put("folder_id", folder_id);
        params.put("dir_path", dir_path);
        if (isFav != null) {
            // Sent only when non-null, so ordinary lists omit the favorites filter entirely.
            params.put("is_favorite", isFav);
        }
        aq.ajax(HttpAddress.DOCUMENT_LIST, params, String.class, new AjaxCallback<String>() {

            @Override
            public void callback(String url, String result, AjaxStatus status) {
                if (status.getCode() == 200 && result != null) {
                    // The spinner stops before parsing, so a JSONException below still leaves the
                    // list usable.
                    listview.onRefreshComplete();
                    Log.d("======DOCUMENT_LIST=========", result);
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.getInt("code") != 0) {
                            // A non-zero server code is passed as text to ShowServiceMessage, and
                            // the current list is left unchanged.
                            ShowServiceMessage.Show(getActivity(), object.getInt("code") + "");
                        } else {
                            JSONObject jobj = object.getJSONObject("data");
                            listDocument = Document_bean.str2List(jobj.getString("documents_list"));
                            if (listDocument.size() == 0) {
                                listview.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.no_more_data));
                            } else {
                                listview.setBackgroundColor(getResources().getColor(R.color.body_bg));
                            }
                            // Every load builds a fresh adapter over the new list, with
                            // isFirstPage true because this is the root list.
                            adp = new Document_list_adp(getActivity(), listDocument, listview.getRefreshableView(), type, listviewLay, true);
                            listview.setAdapter(adp);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    listview.onRefreshComplete();
                    listview.setFailureLoadBg(R.drawable.pub_connectfailed, getString(R.string.load_error_txt));
                }

            }

        });
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
