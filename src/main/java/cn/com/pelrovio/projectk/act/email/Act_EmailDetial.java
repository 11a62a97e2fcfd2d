/*
 * Shows one mail. onCreate reads the mail id and box from the extras and requests WEIYOU_DETIAL.
 * Gson maps the answer's "data" into detial, and show() then fills the header fields, renders the
 * HTML body in the WebView and adds one clickable row per attachment. The four buttons do nothing
 * until detial is set. parse() is shared by load() and delete(). It checks the HTTP status,
 * removes a byte-order mark and checks "code", showing a toast and returning null on any failure.
 */
package cn.com.pelrovio.projectk.act.email;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.WeiyouDetial;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.selnetor.meeting.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one mail ("emailID"; box in "EmailType" or "emailTYPE", int or String: 0 inbox, 1 sent),
 * loaded by WEIYOU_DETIAL. Reply, reply all and forward open Act_EmailNew; an attachment opens
 * ActFileDownLoad; delete returns RESULT_OK with "OperateCode" = OPERATE_CODE_DELETE.
 */
public class Act_EmailDetial extends BaseActivity {
    /**
     * The value placed in "OperateCode" of the result after a successful delete.
     */
    public static final int OPERATE_CODE_DELETE = 1;
    private AQuery aq;
    private String emailId;
    /**
     * Sent as "tab" in both server calls and handed to Act_EmailNew through setWeiyouType.
     */
    private int emailType;
    private WeiyouDetial detial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.doc_email_detial);
        super.onCreate(savedInstanceState);
        setTitle(R.string.doc_email_detial_title);
        aq = new AQuery(this);
        Bundle extras = getIntent().getExtras();
        // Bundle.get returns whatever type was stored, so int and String extras both work through
        // the toString below.
        Object id = extras == null ? null : extras.get("emailID");
        Object type = extras == null ? null : extras.get("EmailType");
        // "EmailType" takes precedence. "emailTYPE" is read only when the first key is absent.
        if (type == null && extras != null) {
            type = extras.get("emailTYPE");
        }
        emailId = id == null ? "" : id.toString();
        try {
            // For example, an extra of 1, "1" or " 1 " gives 1. A value like "inbox" fails to
            // parse and falls back to 0, as a missing extra does.
            emailType = type == null ? 0 : Integer.parseInt(type.toString().trim());
        } catch (NumberFormatException e) {
            emailType = 0;
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons are wired before the load answers. Taps made before a successful
                // load, or after a failed one, are ignored.
                if (detial == null) {
                    return;
                }
                switch (v.getId()) {
                case R.id.doc_email_reply:
                    // The reply-type codes passed on are 0 for reply, 1 for reply all and 2 for
                    // forward.
                    reply(0);
                    break;
                case R.id.doc_email_replyall:
                    reply(1);
                    break;
                case R.id.doc_email_forward:
                    reply(2);
                    break;
                case R.id.doc_email_delete:
                    delete();
                    break;
                }
            }
        };
        aq.id(R.id.doc_email_reply).clicked(listener);
        aq.id(R.id.doc_email_replyall).clicked(listener);
        aq.id(R.id.doc_email_forward).clicked(listener);
        aq.id(R.id.doc_email_delete).clicked(listener);
        load();
    }

    private void reply(int replyType) {
        // These setters change the shared detial object, so whichever button is pressed last
        // decides the values it carries.
        detial.setReplyType(replyType);
        detial.setWeiyouType(emailType);
        Intent intent = new Intent(this, Act_EmailNew.class);
        intent.putExtra("emailDetialBean", detial);
        startActivity(intent);
    }

    /**
     * Returns the object only for HTTP 200, a non-null body and a "code" of 0. Otherwise it shows
     * a message and returns null, so both callers simply return when they get null.
     */
    private JSONObject parse(String result, AjaxStatus status) {
        if (status.getCode() != 200 || result == null) {
            Toast.makeText(this, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
            return null;
        }
        try {
            JSONObject object = new JSONObject(result.replace("\ufeff", ""));
            if (object.getInt("code") != 0) {
                ShowServiceMessage.Show(this, object.getInt("code") + "");
                return null;
            }
            return object;
        } catch (Exception e) {
            Toast.makeText(this, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    private void load() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(this));
        params.put("source", "3");
        params.put("micromail_id", emailId);
        params.put("tab", emailType);
        aq.id(R.id.pub_progress).visibility(View.VISIBLE);
        aq.ajax(HttpAddress.WEIYOU_DETIAL, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String result, AjaxStatus status) {
                // The spinner is hidden before parsing, so it also disappears when the load fails.
                aq.id(R.id.pub_progress).visibility(View.GONE);
                JSONObject object = parse(result, status);
                if (object == null) {
                    return;
                }
                detial = new Gson().fromJson(object.optString("data"), WeiyouDetial.class);
                show();
            }
        });
    }

    private void show() {
        aq.id(R.id.doc_email_subject).text(detial.getSubject());
        aq.id(R.id.doc_email_from).text(detial.getSend_name());
        aq.id(R.id.doc_email_date).text(detial.getCreate_datetime());
        aq.id(R.id.doc_email_to).text(detial.getSends());
        aq.id(R.id.doc_email_cc).text(detial.getCcs());
        ((WebView) findViewById(R.id.doc_email_content)).loadDataWithBaseURL(HttpAddress.GL_ADDRESS,
                detial.getContent() == null ? "" : detial.getContent(), "text/html", "UTF-8", null);
        LinearLayout files = (LinearLayout) findViewById(R.id.doc_email_files);
        // Rows from an earlier show() are removed before the attachments are added.
        files.removeAllViews();
        if (detial.getFiles() == null) {
            return;
        }
        for (final WeiyouDetial.SubMenber file : detial.getFiles()) {
            TextView tv = (TextView) getLayoutInflater().inflate(R.layout.doc_email_file_item, files, false);
            tv.setText(file.getName());
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = file.getUrl() == null ? "" : file.getUrl();
                    Intent intent = new Intent(getActivity(), ActFileDownLoad.class);
                    intent.putExtra("FileName", file.getName());
                    // A URL that contains "http" anywhere is used as it is. Any other URL is
                    // appended to GL_ADDRESS; for example, "upload/a.pdf" becomes GL_ADDRESS +
                    // "upload/a.pdf".
                    intent.putExtra("DownLoadUrl", url.contains("http") ? url : HttpAddress.GL_ADDRESS + url);
                    startActivity(intent);
                }
            });
            files.addView(tv);
        }
    }

    private void delete() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(this));
        params.put("source", "3");
        params.put("ids", emailId);
        params.put("tab", emailType);
        params.put("confirm", "1");
        aq.ajax(HttpAddress.WEIYOU_DELETE, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String result, AjaxStatus status) {
                if (parse(result, status) == null) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra("OperateCode", OPERATE_CODE_DELETE);
                setResult(RESULT_OK, data);
                // The result intent is set before finish(), so the caller receives
                // OPERATE_CODE_DELETE.
                finish();
            }
        });
    }
}
