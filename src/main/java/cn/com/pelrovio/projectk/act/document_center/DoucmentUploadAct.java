/*
 * Lets the user pick a local file through ActDocList and posts it to DOCUMENT_UPLOAD together with
 * the token, the list type, a folder id and a folder path. The id and path are worked out once in
 * onCreate from the "Document_bean" extra. Picking a file stores it in `file`, and the confirm
 * button calls upload(), which refuses to run until a file has been picked. Only a "code" of 0
 * shows the success toast, sets RESULT_OK and finishes. Every other outcome shows a message and
 * keeps the screen open.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.email.ActDocList;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Document_bean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.selnetor.meeting.R;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads a local file into the folder open in Document_list. Extras: "type" (list type) and
 * "Document_bean": null at the root, the open folder's row itself (opened in place, so isOnfold)
 * when that folder is empty, otherwise a row inside the open folder. Returns RESULT_OK on success.
 */
public class DoucmentUploadAct extends BaseActivity {
    /**
     * Request code for ActDocList. onActivityResult only acts on answers carrying this code.
     */
    private static final int PICK_FILE = 1005;
    private AQuery aq;
    private File file;
    /**
     * Stays 0, with dirPath "", when no bean is passed, which means an upload to the root.
     */
    private long folderId;
    private String dirPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.doc_upload);
        super.onCreate(savedInstanceState);
        setTitle(R.string.doc_upload_title);
        aq = new AQuery(this);
        Document_bean bean = (Document_bean) getIntent().getSerializableExtra("Document_bean");
        String folderName = getString(R.string.doc_upload_root);
        // The bean is the open folder's own row, so the target is that folder. It uses the
        // folder's own id and the path from Document_list_sub.pathOf, which is also the path its
        // list is loaded with.
        if (bean != null && bean.isOnfold()) {
            folderId = bean.getDocuments_id();
            dirPath = Document_list_sub.pathOf(bean);
            folderName = bean.getDocuments_name();
        } else if (bean != null) {
            folderId = bean.getFolder_id();
            dirPath = bean.getDir_path() == null ? "" : bean.getDir_path();
            folderName = dirPath;
        }
        aq.id(R.id.doc_upload_target).text(folderName);
        aq.id(R.id.doc_upload_pick).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), ActDocList.class), PICK_FILE);
            }
        });
        setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ActDocList returns the chosen file's path in the "data" extra. A cancelled pick, or a
        // result without that extra, keeps any file picked earlier.
        if (requestCode == PICK_FILE && resultCode == RESULT_OK && data != null && data.getStringExtra("data") != null) {
            file = new File(data.getStringExtra("data"));
            aq.id(R.id.doc_upload_file).text(file.getName());
        }
    }

    private void upload() {
        if (file == null) {
            Toast.makeText(this, R.string.select_file, Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(this));
        // The type is read from the intent on every upload, and is 0 when the extra is absent.
        params.put("type", getIntent().getIntExtra("type", 0));
        params.put("folder_id", folderId);
        params.put("dir_path", dirPath);
        params.put("filename", file.getName());
        // The File object itself is put in the params, which makes AQuery send the request as
        // multipart with the file's contents.
        params.put("filedata", file);
        showProgreessDialog(null);
        aq.ajax(HttpAddress.DOCUMENT_UPLOAD, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String result, AjaxStatus status) {
                dismissProgressDialog();
                // A non-200 status or a missing body counts as a connection error. The dialog has
                // already been closed, so the user can try again.
                if (status.getCode() != 200 || result == null) {
                    Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    int code = new JSONObject(result.replace("\ufeff", "")).getInt("code");
                    if (code != 0) {
                        ShowServiceMessage.Show(getActivity(), code + "");
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(getActivity(), R.string.operate_success, Toast.LENGTH_SHORT).show();
                // RESULT_OK is set only on this path, so the caller sees it only when the server
                // accepted the upload.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
