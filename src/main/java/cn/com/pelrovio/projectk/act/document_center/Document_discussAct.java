/*
 * Screen for writing a comment on a document, or a reply to another member's comment, and posting
 * it to the server. onCreate reads the document id, reply id and optional member name from the
 * launching Intent. A TextWatcher keeps remainingWordNum and the on-screen counter current as the
 * user types. onClick sends any click it does not list explicitly (such as the right-hand ensure
 * button) through network, empty-text and length checks before submit_comment. On a successful
 * post the sent text goes back to the caller as the result. Members picked in the member list come
 * back through onActivityResult and are inserted as "@name " tags.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.micro_chat.MicroChatUtil;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.Basic_Util;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.selnetor.meeting.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 功能：文档评论页
 */

public class Document_discussAct extends BaseActivity implements View.OnClickListener {
    public static final String DOCUMENT_ID = "documents_id";
    public static final String REPLY_ID = "reply_id";
    public static final String MEMBER_NAME = "member_name";
    /**
     * Gates the debug() logging; while true, every character typed writes log lines.
     */
    private boolean DEBUG = true;
    private AQuery mAQuery;
    private EditText mEditText;
    private TextView mWordLimit;
    private long documents_id;
    private String member_name;
    private long reply_id;
    /**
     * Written by the TextWatcher and read by onClick to block over-length sends; it stays 0 until
     * the first text change.
     */
    private int remainingWordNum;
    private AQuery aq;
    private final int REQUEST_CODE_MEMBER_LIST = 0X09;
    /**
     * Collects every member picked across repeated trips to the member list; being a HashSet,
     * repeated picks are merged according to SortModel's equality.
     */
    private HashSet<SortModel> mSelectMembers = new HashSet<SortModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.document_discussact);
        super.onCreate(savedInstanceState);
        setTitle(R.string.micro_comment);
        mAQuery = new AQuery(this);
        // Both ids default to 0 when the caller leaves them out, and 0 is sent to the server as
        // is.
        documents_id = getIntent().getLongExtra(DOCUMENT_ID, 0);
        // Null unless this screen is replying to a named member; submit_comment uses it to decide
        // whether to prefix the content.
        member_name = getIntent().getStringExtra(MEMBER_NAME);
        reply_id = getIntent().getLongExtra(REPLY_ID, 0);
        aq = new AQuery(this);
        initView();
        initListener();
    }

    // 初始化监听事件
    private void initListener() {
        mAQuery.id(R.id.micro_chat_forward_expression).clicked(this);
        mAQuery.id(R.id.micro_chat_forward_at).clicked(this);
        // The editor is routed to onClick only so that its own case can ignore the tap; otherwise
        // it would fall into the default branch and be treated as a send.
        mAQuery.id(mEditText).clicked(this);
        mAQuery.id(R.id.title_left).clicked(this);
        mEditText.addTextChangedListener(textWatcher);
    }

    private void initView() {
        mWordLimit = mAQuery.id(R.id.txt_word_limit).getTextView();
        mEditText = (EditText) findViewById(R.id.micro_chat_forward_edit);
        // The right-hand button id has no case of its own in onClick, so its clicks reach the
        // default branch and submit.
        setRightButtonListener(R.drawable.button_ensure_xml, this);
    }

    // 统计输入字数（中文按两个字符计），显示剩余字数
    TextWatcher textWatcher = new TextWatcher() {
        private int limit = 280;
        private int wordNum;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Recounts the whole text on every change rather than applying the delta, so paste,
            // delete and insert are all handled the same way.
            wordNum = 0;
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                if (Basic_Util.isChinese(ch)) {
                    debug("是中文");
                    wordNum += 2;
                } else {
                    debug("不是中文");
                    wordNum += 1;
                }
            }
            debug("字数= " + wordNum);
            // Halving turns the weighted count into Chinese-character units, with integer
            // division: 3 Chinese + 1 Latin = 7 → 3 used → 140 − 3 = 137 left; 141 Chinese = 282 →
            // 141 used → −1 left, shown in red.
            int current_word_num = wordNum / 2;
            remainingWordNum = limit / 2 - current_word_num;
            mWordLimit.setText(remainingWordNum + "");

            if (remainingWordNum < 0) {
                mWordLimit.setTextColor(Color.RED);
            } else {
                mWordLimit.setTextColor(getResources().getColor(R.color.caldroid_darker_gray));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left:
            // 隐藏键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Dismissing the keyboard through the editor's window token before finish() keeps the
            // soft keyboard from staying on screen over the previous page.
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

            finish();
            break;
        case R.id.micro_chat_forward_at:
            MicroChatUtil.startMemberListMulti(this);
            break;
        case R.id.micro_chat_forward_expression: case R.id.micro_chat_forward_edit: break; // not a send
        // The checks run in this order and the first failure shows its toast and stops, so an
        // empty text offline reports the network error rather than the empty text.
        default:
            if (!Basic_Util.isNetworkConnected(this)) {
                Toast.makeText(this, R.string.toast_net_error, Toast.LENGTH_LONG).show();
                break;
            }
            if (Basic_Util.isEmpty(mEditText.getText().toString())) {
                Toast.makeText(this, R.string.toast_document_empty, Toast.LENGTH_LONG).show();
                break;
            }
            if (remainingWordNum < 0) {
                Toast.makeText(this, R.string.toast_document_num, Toast.LENGTH_LONG).show();
                break;
            }
            submit_comment();
            break;
        }
    }

    /**
     * 功能：回复/评论
     */

    private void submit_comment() {
        // The dialog started here is stopped in the Ajax callback on both the success and the
        // failure path.
        ProgressBar_util.startProgressDialog(this.getActivity());
        if (mEditText.getText().toString() == null) {
            Toast.makeText(getActivity(), R.string.toast_document_content_null, Toast.LENGTH_SHORT).show();
            ProgressBar_util.stopProgressDialog();
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("token", Login_util.getInstance().getToken(this));
            params.put("documents_id", documents_id);
            params.put("reply_id", reply_id);
            if (member_name != null) {
                // For a reply the posted content becomes the reply label, "@", the member name, a
                // space, then the typed text; the length check above covered only the typed text.
                params.put("content", getString(R.string.reply) + "@" + member_name + " " + mEditText.getText().toString());
            } else {
                params.put("content", mEditText.getText().toString());
            }
            // Captured as final so that the callback returns exactly the text that was posted,
            // prefix included.
            final String content = (String) params.get("content");
            aq.ajax(HttpAddress.SUBMIT_COMMENT_DOCUMENT, params, String.class, new AjaxCallback<String>() {

                @Override
                public void callback(String url, String result, AjaxStatus status) {
                    // Success needs HTTP 200 and a non-null body; the body itself is not parsed,
                    // so any 200 response finishes the screen with RESULT_OK and "DocPL_content".
                    if (status.getCode() == 200 && result != null) {
                        Intent intent = new Intent();
                        intent.putExtra("DocPL_content", content);
                        Document_discussAct.this.setResult(Activity.RESULT_OK, intent);
                        Document_discussAct.this.finish();
                    } else {
                        // On failure the activity stays open with the text intact, so the user can
                        // send again.
                        Toast.makeText(Document_discussAct.this.getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
                    }
                    ProgressBar_util.stopProgressDialog();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CODE_MEMBER_LIST:
                if (data != null) {
                    // The picked members arrive as a serialized HashSet under "selectMembers".
                    HashSet<SortModel> memberData = (HashSet<SortModel>) data.getExtras().getSerializable("selectMembers");
                    if (memberData != null && memberData.size() != 0) {
                        mSelectMembers.addAll(memberData);
                        for (SortModel sortModel : memberData) {
                            // Each inserted tag fires the TextWatcher, so the remaining count
                            // already includes the "@name " text.
                            mEditText.getText().insert(mEditText.getSelectionStart(), "@" + sortModel.getMember_name() + " ");
                        }
                    }
                }
                break;
            }
        }

    }

    void debug(String msg) {
        if (DEBUG)
            Log.i("gavin", msg);
    }
}
