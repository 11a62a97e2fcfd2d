/*
 * Composes and submits a mail message. The screen gathers recipients, copy-to entries, a subject,
 * body text and attachments, then posts them with AQuery to either HttpAddress.WEIYOU_SEND or
 * HttpAddress.WEIYOU_SAVEDRAFT. onCreate picks one of three starts: a fixed single recipient from
 * intent extras, a prefill from a serialized WeiyouDetial extra, or, for EmailType 2, a message
 * fetched from HttpAddress.WEIYOU_DETIAL whose callback then reuses getFatherData. The recipient
 * sets, the attachment list and emailDetialBean are shared activity state that onActivityResult,
 * the grid adapter and sendEmail all read. sendEmail flattens that state into one parameter map
 * and closes the screen only when the server answers code 0.
 */
package cn.com.pelrovio.projectk.act.email;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.domain.WeiyouDetial;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.DisplayUtil;
import cn.com.pelrovio.projectk.util.ScardFold_Util;
import cn.com.pelrovio.projectk.util.SelectImageUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.google.gson.Gson;
import com.selnetor.meeting.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_EmailNew extends BaseActivity {
    /**
     * Shows the quoted original HTML only when replyType is 2. JavaScript stays disabled, and the
     * content is loaded as a UTF-8 string rather than from a URL.
     */
    private WebView webV;
    /**
     * Recipients, told apart by SortModel.getType(): 0 is a member, 1 a department, 2 a group and
     * 3 an outside member. sendEmail routes each one to its own id parameter by that type, and it
     * refuses to send while this set is empty.
     */
    private HashSet<SortModel> receiveMembers = new HashSet<SortModel>();
    /**
     * Copy-to entries, using the same type codes as receiveMembers. This set may stay empty.
     */
    private HashSet<SortModel> copytoMembers  = new HashSet<SortModel>();
    /**
     * Attachments in grid order. Grid positions index straight into this list, so the item click
     * removes by the same position the grid reports.
     */
    private List<AddedFile> addedFiles        = new ArrayList<AddedFile>();
    private GridView mGv_files;
    private AQuery aq;
    /**
     * Message being answered, forwarded or resumed, or null for a blank compose. Its replyType and
     * weiyouType steer the prefill in getFatherData and the forward_id, parent_id, draft_id and
     * file_ids parameters in sendEmail.
     */
    private  WeiyouDetial emailDetialBean;
    /**
     * Set by click before the member picker opens and read back in onActivityResult, since both
     * pickers return under the same request code 9.
     */
    private int addPeopleType = 0; // 0 收件人  1 抄送
    /**
     * Request code for ActDocList. It has to differ from 9 and from the SelectImageUtils camera
     * and photo codes, or onActivityResult would route the result to the wrong branch.
     */
    private static final int DOCUMENT = 1005;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.email_new);
        super.onCreate(savedInstanceState);
        setTitle(R.string.wei_email_new);
        aq = new AQuery(this);
        initWidget();
        // A nonzero memberId extra fixes the recipient and skips all prefill. Otherwise EmailType
        // 2 fetches the message from the server, and any other value reads the serialized bean
        // from the intent.
        if(!isNewEmailToPerson()){
            if (getIntent().getIntExtra("EmailType", 0) ==2){
                getEmailDetialData();
            }else{
                getFatherData();
            }
        }
    }
    
    /**
     * Backs mGv_files with addedFiles. It is created in initWidget, before any file can be added.
     */
    private AddedFileAdapter adapter ;
    private void initWidget(){
        webV = (WebView) findViewById(R.id.email_new_zhuanfacontent);
        mGv_files = (GridView) findViewById(R.id.email_detial_content_added);
        adapter = new AddedFileAdapter();
        mGv_files.setAdapter(adapter);
        // A tap plays the delete animation first and removes the file only when the animation
        // ends. position is final so that the same index is used at that later moment.
        mGv_files.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.main_bottom_item_delete);
                operatingAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Removes the entry at the captured position. notifyAddadFileDatas then
                        // resizes the grid and refreshes the adapter, or hides the grid once the
                        // list is empty.
                        addedFiles.remove(position);
                        notifyAddadFileDatas();
                    }
                });
                view.startAnimation(operatingAnim);
                mGv_files.invalidate();
            }
        });
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first, whether or not a prompt follows.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
                imm.hideSoftInputFromWindow(aq.id(R.id.email_detial_content).getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Prompts only when there is at least one recipient plus something else worth
                // keeping: a copy-to entry, a subject or body text. With no recipients the screen
                // simply closes; sendEmail would refuse to send in that case anyway.
                if(receiveMembers.size()!=0&&(copytoMembers.size()!=0||!aq.id(R.id.report_new_title).getText().toString().equals("")||!aq.id(R.id.email_detial_content).getText().toString().equals(""))){
                    M_Dialog saveDialog = new M_Dialog(getActivity());
                    saveDialog.setTitle(getString(R.string.prompt));
                    String des;
                    // The prompt text depends only on whether attachments exist. Both strings come
                    // from resources.
                    if(addedFiles.size()>0){
                        des = getString(R.string.txt_email_new_1);
                    }else{
                        des = getString(R.string.txt_email_new_2);
                    }
                    saveDialog.setMessage(des);
                    saveDialog.setOK(R.string.determine, new M_Dialog.M_DialogClick() {
                        @Override
                        public void click(Dialog dialog, View v) {
                            dialog.dismiss();
                            // Confirm calls sendEmail with type 1. For replyType 1 the message id
                            // goes in as forward_id, and for anything else as parent_id. The
                            // screen stays open until the server reports code 0.
                            if(emailDetialBean==null){
                                sendEmail("","",1);
                            }else if(emailDetialBean.getReplyType()==1){
                                sendEmail(emailDetialBean.getMicromail_id(), "",1);
                            }else{
                                sendEmail("",emailDetialBean.getMicromail_id(),1);
                            }
                        }
                    });
                    saveDialog.setCancel(R.string.cancel, new M_Dialog.M_DialogClick() {
                        @Override
                        public void click(Dialog dialog, View v) {
                            dialog.dismiss();
                            // Cancel discards the compose and closes without contacting the
                            // server.
                            finish();    
                        }
                    });
                    saveDialog.show();
                }else{
                    finish();
                }
            }
        });
        webV.getSettings().setDefaultTextEncodingName("UTF-8");
        webV.getSettings().setJavaScriptEnabled(false);
        webV.setWebChromeClient(new WebChromeClient());
        setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send uses type 0, which posts to WEIYOU_SEND with attachments. The id mapping
                // matches the confirm path in the title button handler.
                if(emailDetialBean==null){
                    sendEmail("","",0);
                }else if(emailDetialBean.getReplyType()==1){
                    sendEmail(emailDetialBean.getMicromail_id(), "",0);
                }else{
                    sendEmail("",emailDetialBean.getMicromail_id(),0);
                }
            }
        });
    }
    
    /**
     * Returns true when the intent names a single recipient by a nonzero memberId. In that case it
     * also hides both add buttons so the list cannot be extended, adds that member as the only
     * receiver and renders it. memberType defaults to 0, a plain member.
     */
    private boolean isNewEmailToPerson(){
        boolean result = false;
        Intent intent = getIntent();
        int memberId = intent.getIntExtra("memberId", 0);
        if(memberId==0){
            result = false;
        }else{
            result = true;
            aq.id(R.id.report_new_copyto_add).visibility(View.GONE);
            aq.id(R.id.report_new_send_add).visibility(View.GONE);
            int memberType = intent.getIntExtra("memberType", 0);
            SortModel bean = new SortModel();
            bean.setMember_name(intent.getStringExtra("memberName"));
            bean.setType(memberType);
            bean.setMember_id(memberId+"");
            receiveMembers.add(bean);
            RichText_Namelist.PaseNameList((TextView) findViewById(R.id.report_new_sender), receiveMembers, true);
        }
        return result;
    }
    
    /**
     * Fills recipients, copy-to, subject and body from emailDetialBean. It is called from onCreate
     * with the bean from the intent, or from the WEIYOU_DETIAL callback after that callback has
     * set the bean to replyType 1 and weiyouType 2.
     */
    private void getFatherData(){
        // For EmailType 2 the intent extra is skipped, so the bean set by the server callback is
        // not overwritten.
        if (getIntent().getIntExtra("EmailType", 0) !=2){
            emailDetialBean = (WeiyouDetial) getIntent().getSerializableExtra("emailDetialBean");
        }
        if(emailDetialBean!=null){
            // replyType 0 addresses only the original sender. The member, department and group
            // lists below are copied only for replyType 1.
            if(emailDetialBean.getReplyType()==0){
                SortModel model =new SortModel();
                model.setMember_id(emailDetialBean.getMember_id()+"");
                model.setMember_name(emailDetialBean.getSend_name());
                receiveMembers.add(model);
            }
            if(emailDetialBean.getSend_to_members()!=null&&emailDetialBean.getReplyType()==1){
                for(WeiyouDetial.SubMenber bean:emailDetialBean.getSend_to_members()){
                    SortModel model =new SortModel();
                    model.setMember_id(bean.getId());
                    model.setMember_name(bean.getName());
                    // The current user, matched against GlobalVar.UserInfo.member_id, is left out
                    // of the recipients.
                    if(!bean.getId().equals(GlobalVar.UserInfo.member_id)) receiveMembers.add(model);
                }
                // The original sender is added as well, except when weiyouType is 2, the value
                // getEmailDetialData assigns.
                if(emailDetialBean.getWeiyouType()!=2){
                    SortModel model =new SortModel();
                    model.setMember_id(emailDetialBean.getMember_id()+"");
                    model.setMember_name(emailDetialBean.getSend_name());
                    receiveMembers.add(model);
                }
            }
            if(emailDetialBean.getSend_departments()!=null&&emailDetialBean.getReplyType()==1){
                for(WeiyouDetial.SubMenber bean:emailDetialBean.getSend_departments()){
                    SortModel model =new SortModel();
                    model.setDepartment_id(bean.getId());
                    try {
                        // Strips a trailing bracketed suffix from the name, so "Sales(12)" becomes
                        // "Sales". With no '(' in the name, lastIndexOf gives -1, substring
                        // throws, and the full name is kept.
                        model.setDepartment_name(bean.getName().substring(0, bean.getName().lastIndexOf("(")));
                    } catch (StringIndexOutOfBoundsException e) {
                        model.setDepartment_name(bean.getName());
                    }
                    // Type 1 marks a department, so sendEmail puts its id into
                    // send_department_ids.
                    model.setType(1);
                    receiveMembers.add(model);
                }
            }
            
            if(emailDetialBean.getSend_groups()!=null&&emailDetialBean.getReplyType()==1){
                for(WeiyouDetial.SubMenber bean:emailDetialBean.getSend_groups()){
                    SortModel model =new SortModel();
                    model.setGroup_id(bean.getId());
                    try {
                        model.setGroup_name(bean.getName().substring(0, bean.getName().lastIndexOf("(")));
                    } catch (StringIndexOutOfBoundsException e) {
                        model.setGroup_name(bean.getName());
                    }
                    // Type 2 marks a group, whose id later goes to send_group_ids.
                    model.setType(2);
                    receiveMembers.add(model);
                }
            }
            // The recipient field is rendered only when the set is nonempty; otherwise it is left
            // untouched.
            if(receiveMembers.size()>0){
                RichText_Namelist.PaseNameList(aq.id(R.id.report_new_sender).getTextView(), receiveMembers, true);
            }
            if(emailDetialBean.getCc_members()!=null&&emailDetialBean.getReplyType()==1){
                for(WeiyouDetial.SubMenber bean:emailDetialBean.getCc_members()){
                    SortModel model =new SortModel();
                    model.setMember_id(bean.getId());
                    model.setMember_name(bean.getName());
                    // Copy-to members skip the current user in the same way. Unlike recipients,
                    // the original sender is never added here.
                    if(!bean.getId().equals(GlobalVar.UserInfo.member_id)) copytoMembers.add(model);
                }
            }
            if(emailDetialBean.getCc_departments()!=null&&emailDetialBean.getReplyType()==1){
                for(WeiyouDetial.SubMenber bean:emailDetialBean.getCc_departments()){
                    SortModel model =new SortModel();
                    model.setDepartment_id(bean.getId());
                    try {
                        model.setDepartment_name(bean.getName().substring(0, bean.getName().lastIndexOf("(")));
                    } catch (StringIndexOutOfBoundsException e) {
                        model.setDepartment_name(bean.getName());
                    }
                    model.setType(1);
                    copytoMembers.add(model);
                }
            }
            
            if(emailDetialBean.getCc_groups()!=null&&emailDetialBean.getReplyType()==1){
                for(WeiyouDetial.SubMenber bean:emailDetialBean.getCc_groups()){
                    SortModel model =new SortModel();
                    model.setGroup_id(bean.getId());
                    try {
                        model.setGroup_name(bean.getName().substring(0, bean.getName().lastIndexOf("(")));
                    } catch (StringIndexOutOfBoundsException e) {
                        model.setGroup_name(bean.getName());
                    }
                    model.setType(2);
                    copytoMembers.add(model);
                }
            }
            if(copytoMembers.size()>0){
                RichText_Namelist.PaseNameList(aq.id(R.id.report_new_copyto).getTextView(), copytoMembers, true);
            }
            // For weiyouType 2, the stored HTML body, with tags removed by
            // Basic_Util.htmlRemoveTag, becomes the editable body text.
            if(emailDetialBean.getWeiyouType()==2){
                aq.id(R.id.email_detial_content).text((Basic_Util.htmlRemoveTag(emailDetialBean.getContent())));
            }
        }
        // replyType 2 shows a read-only block of the original: its header fields, an attachment
        // count and the HTML body in webV. The edit box stays available for new text, and the
        // subject gets a "FW:" prefix.
        if(emailDetialBean!=null&&emailDetialBean.getReplyType()==2){
            aq.id(R.id.report_new_title).text("FW:"+emailDetialBean.getSubject());
            aq.id(R.id.email_new_zhuanfacontent_lay).visibility(View.VISIBLE);
            aq.id(R.id.email_new_zhuanfacontent_from).text(emailDetialBean.getSend_name());
            aq.id(R.id.email_new_zhuanfacontent_date).text(emailDetialBean.getCreate_datetime());
            aq.id(R.id.email_new_zhuanfacontent_to).text(emailDetialBean.getSends());
            aq.id(R.id.email_new_zhuanfacontent_cc).text(emailDetialBean.getCcs());
            aq.id(R.id.email_new_zhuanfacontent_subject).text(emailDetialBean.getSubject());
            // The attachment row appears only when the original has files. Its text is the
            // resource label followed by the count, for example the label then 3.
            if(emailDetialBean.getFiles().size()>0){
                aq.id(R.id.email_new_zhuanfacontent_addfilelay).visibility(View.VISIBLE);
                aq.id(R.id.email_new_zhuanfacontent_addfiletext).text(getString(R.string.txt_email_attach_num)+emailDetialBean.getFiles().size());
            }
            // Base URL and history URL are empty, and the HTML is passed in as data with UTF-8
            // encoding.
            webV.loadDataWithBaseURL("", emailDetialBean.getContent(), "text/html", "UTF-8","");
        }else if(emailDetialBean!=null&&(emailDetialBean.getReplyType()==1||emailDetialBean.getReplyType()==0)){
            aq.id(R.id.report_new_title).text(emailDetialBean.getSubject());
        }
    }

    /** 按钮事件监听 */
    public void click(View v) {
        // Both add buttons open the same multi-choice picker, which also allows external members,
        // under request code 9. addPeopleType records which set the picked entries will join.
        switch (v.getId()) {
        case R.id.report_new_send_add:
            addPeopleType = 0;
            Intent i = new Intent(this, ActMemberSelect.class);
            i.putExtra("isMultiChoice", true);
            i.putExtra("chose_external", true);
            startActivityForResult(i, 9);
            break;
        case R.id.report_new_copyto_add:
            addPeopleType = 1;
            Intent i1 = new Intent(this, ActMemberSelect.class);
            i1.putExtra("isMultiChoice", true);
            i1.putExtra("chose_external", true);
            startActivityForResult(i1, 9);
            break;
        case R.id.email_detial_add:
            addFileDilaog();
            break;
        default:
            break;
        }
    }
    
    /**
     * Offers three sources in this order: camera, gallery and document list. Items 0 and 1 hand
     * off to SelectImageUtils, and their results are handled in onActivityResult under
     * REQUEST_CAMERA and REQUEST_PHOTO. Item 2 opens ActDocList with DOCUMENT only when
     * ScardFold_Util reports an sdcard path; otherwise a toast is shown.
     */
    private void addFileDilaog() {
        CharSequence[] items = { getString(R.string.pub_takePhoto),
                getString(R.string.pub_selectPhoto), getString(R.string.pub_selectfile)};
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            // 拍照
                            SelectImageUtils.selectImageFromCamera(Act_EmailNew.this.getActivity());
                        } else if (item == 1) {
                            SelectImageUtils.selectImageFromPhoto(Act_EmailNew.this.getActivity());
                        } else if (item == 2) {
                            if (ScardFold_Util.getSdcard_path("") == null) {
                                Toast.makeText(Act_EmailNew.this.getActivity(),
                                        R.string.toas_public_sdcard_null, Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(Act_EmailNew.this.getActivity(), ActDocList.class);
                                startActivityForResult(intent, DOCUMENT);
                            }
                        }
                    }
                }).create();
        dlg.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 表明是跳转去下一个界面的返回
        if (resultCode == RESULT_OK) {
            // Created before the branch, but used only by the three attachment branches.
            AddedFile file = new AddedFile();
            if (requestCode == 9) {
                if (data != null) {
                    // The picker returns a HashSet under "selectMembers". A null or empty set
                    // leaves both lists as they were.
                    HashSet<SortModel> memberData = (HashSet<SortModel>) data.getExtras().getSerializable("selectMembers");
                    if (memberData == null || memberData.size() == 0){
                        return;
                    }
                    HashSet<SortModel> pubdata;
                    TextView pubtextview;
                    if(addPeopleType==0){
                        pubdata = receiveMembers;
                        pubtextview=(TextView) findViewById(R.id.report_new_sender);
                    }else{
                        pubdata = copytoMembers;
                        pubtextview=(TextView) findViewById(R.id.report_new_copyto);
                    }
                    // Flags each picked entry that is already in the target set as not useful,
                    // comparing the id that fits its type: member id for types 0 and 3, department
                    // id for 1 and group id for 2. For example, with member 7 already present,
                    // picking members 7 and 9 adds only 9.
                    for(SortModel bean:pubdata){
                        for(SortModel bean_add:memberData){
                            if(bean.getType()==bean_add.getType()){
                                if(bean.getType()==0||bean.getType()==3){
                                    if(bean.getMember_id().equals(bean_add.getMember_id())) bean_add.setUserful(false);
                                }else if(bean.getType()==1){
                                    if(bean.getDepartment_id().equals(bean_add.getDepartment_id())) bean_add.setUserful(false);
                                }else if(bean.getType()==2){
                                    if(bean.getGroup_id().equals(bean_add.getGroup_id())) bean_add.setUserful(false);
                                }
                            }
                        }
                    }
                    // Only entries still flagged as useful are added, and then the whole set is
                    // rendered again.
                    for(SortModel bean_add:memberData){
                        if(bean_add.isUserful()){
                            pubdata.add(bean_add);
                        }
                    }
                    RichText_Namelist.PaseNameList(pubtextview, pubdata, true);
                }
            }else if (SelectImageUtils.REQUEST_CAMERA == requestCode) {
                // SelectImageUtils scales camera and gallery images to the screen width. The file
                // name is the text after the last separator, so "/sdcard/pic/a.jpg" gives "a.jpg";
                // a path with no separator keeps the whole string, since -1+1 is 0.
                String imgPath = SelectImageUtils.getCameraImagePath(getActivity(), data,
                        DisplayUtil.getScreenWidth(getActivity()));
                // Type 0 marks an image that the grid shows from its own path.
                file.setFileType(0);
                file.setFileURL(imgPath);
                file.setFileName(imgPath.substring(imgPath.lastIndexOf(File.separator)+1));
                addedFiles.add(file);
                notifyAddadFileDatas();
            } else if (SelectImageUtils.REQUEST_PHOTO == requestCode) {
                String imgPath = SelectImageUtils.getPhotoImagePath(getActivity(), data,
                        DisplayUtil.getScreenWidth(getActivity()));
                file.setFileType(0);
                file.setFileURL(imgPath);
                file.setFileName(imgPath.substring(imgPath.lastIndexOf(File.separator)+1));
                addedFiles.add(file);
                notifyAddadFileDatas();
            } else if (DOCUMENT == requestCode) {
                // ActDocList returns the path under "data". A missing or empty path ends the
                // handling with nothing added.
                String fileUrl = data.getStringExtra("data");
                if(fileUrl==null||fileUrl.equals("")) return;
                File fdata = new File(fileUrl);
                // The limit is 4*1024*1024 = 4194304 bytes. A file of exactly that size is already
                // refused with a toast and not added.
                if(fdata.length()>=4*1024*1024){
                    Toast.makeText(getActivity(), R.string.toast_4m_prompt, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Type 1 marks a document, whose grid icon is chosen by its extension.
                file.setFileType(1);
                file.setFileURL(fileUrl);
                file.setFileName(fileUrl.substring(fileUrl.lastIndexOf(File.separator)+1));
                addedFiles.add(file);
                notifyAddadFileDatas();
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is intercepted only when there is a recipient and both the subject and the body
            // are nonempty. In every other case the default back handling runs.
            if(receiveMembers.size()!=0&& !aq.id(R.id.report_new_title).getText().toString().equals("") && !aq.id(R.id.email_detial_content).getText().toString().equals("") ){
                M_Dialog saveDialog = new M_Dialog(getActivity());
                saveDialog.setTitle(getString(R.string.prompt));
                String des;
                if(addedFiles.size()>0){
                    des = getString(R.string.txt_email_new_1);
                }else{
                    des = getString(R.string.txt_email_new_2);
                }
                saveDialog.setMessage(des);
                saveDialog.setOK(R.string.determine, new M_Dialog.M_DialogClick() {
                    @Override
                    public void click(Dialog dialog, View v) {
                        dialog.dismiss();
                        if(emailDetialBean==null){
                            sendEmail("","",1);
                        }else if(emailDetialBean.getReplyType()==1){
                            sendEmail(emailDetialBean.getMicromail_id(), "",1);
                        }else{
                            sendEmail("",emailDetialBean.getMicromail_id(),1);
                        }
                    }
                });
                saveDialog.setCancel(R.string.cancel, new M_Dialog.M_DialogClick() {
                    @Override
                    public void click(Dialog dialog, View v) {
                        dialog.dismiss();
                        finish();    
                    }
                });
                saveDialog.show();
                // Returning true stops the default back handling, so the activity stays open until
                // a dialog button is chosen.
                return true;
            }else{
                return super.onKeyDown(keyCode, event);
            }
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
    
    /**
     * Builds one POST from the shared state and sends it. Type 0 goes to WEIYOU_SEND with the
     * attachments; any other type goes to WEIYOU_SAVEDRAFT with file_num "0". forward_id and
     * parent_id pass through unchanged, and the callers fill at most one of them with the
     * micromail id.
     */
    private void sendEmail(String forward_id, String parent_id,final int type){
        // With no recipients nothing is sent, a toast is shown, and the progress dialog is never
        // started.
        if(receiveMembers.size()==0){
            Toast.makeText(getActivity(), R.string.toast_week_prompt_1, Toast.LENGTH_SHORT).show();
            return;
        }
        String content = aq.id(R.id.email_detial_content).getEditText().getText().toString();
        // Forwards send the HTML built by getHtmlContent instead of the raw edit text.
        if(emailDetialBean!=null&&emailDetialBean.getReplyType()==2){
            content = getHtmlContent(type);
        }
        String subject = aq.id(R.id.report_new_title).getEditText().getText().toString();
        StringBuffer sendNames= new StringBuffer();
        StringBuffer sendIds= new StringBuffer();
        StringBuffer copytoNames= new StringBuffer();
        StringBuffer copytoIds= new StringBuffer();
        StringBuffer send_outside_ids= new StringBuffer();
        StringBuffer sendDepartment_ids= new StringBuffer();
        StringBuffer sendGroup_ids= new StringBuffer();
        StringBuffer copytoDepartment_ids= new StringBuffer();
        StringBuffer copytoGroup_ids= new StringBuffer();
        StringBuffer cc_outside_ids= new StringBuffer();
        // Each entry goes to a name list and an id list according to its type. Type 3 adds only an
        // outside id and no name, so send_to names members, departments and groups only. Names end
        // with ';' and ids with ','; the last separator is cut when each parameter is put.
        for(SortModel bean:receiveMembers){
            if(bean.getType()==0){
                sendNames.append(bean.getMember_name()+";");
                sendIds.append(bean.getMember_id()+",");
            }else if(bean.getType()==1){
                // Department and group names carry a bracketed resource label, for example a
                // department name followed by the label in brackets, then ';'.
                sendNames.append(bean.getDepartment_name()+"("+getString(R.string.person_department)+");");
                sendDepartment_ids.append(bean.getDepartment_id()+",");
            }else if(bean.getType()==2){
                sendNames.append(bean.getGroup_name()+"("+getString(R.string.group)+");");
                sendGroup_ids.append(bean.getGroup_id()+",");
            }else if(bean.getType()==3){
                send_outside_ids.append(bean.getMember_id()+",");
            }
        }
        for(SortModel bean:copytoMembers){
            if(bean.getType()==0){
                copytoNames.append(bean.getMember_name()+";");
                copytoIds.append(bean.getMember_id()+",");
            }else if(bean.getType()==1){
                copytoNames.append(bean.getDepartment_name()+"("+getString(R.string.person_department)+");");
                copytoDepartment_ids.append(bean.getDepartment_id()+",");
            }else if(bean.getType()==2){
                copytoNames.append(bean.getGroup_name()+"("+getString(R.string.group)+");");
                copytoGroup_ids.append(bean.getGroup_id()+",");
            }else if(bean.getType()==3){
                cc_outside_ids.append(bean.getMember_id()+",");
            }
        }
        // The dialog starts here and is stopped at the top of the AJAX callback, before either the
        // success or the failure branch.
        ProgressBar_util.startProgressDialog(getActivity());
        // Each '\n' and each '\r' becomes <br/> on its own, so "a\r\nb" turns into "a<br/><br/>b".
        // For forwards this also rewrites any newlines inside the quoted original HTML.
        char[] toChar = content.toCharArray();
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for(i=0;i<toChar.length;i++ ){
            if (toChar[i] == '\n'||toChar[i] == '\r') {
                sb.append("<br/>");
            } else {
                sb.append(toChar[i]);
            }
        }
        Map<String, Object> params = new HashMap<String, Object>();
        // Every request carries the login token, source "3" and version "21".
        params.put("token", Login_util.getInstance().getToken(this));
        params.put("source", "3");
        params.put("version", "21");
        params.put("content", sb.toString());
        params.put("subject", subject);
        // Trailing separator removal turns "5,7," into "5,7". An empty buffer sends "".
        params.put("send_to", sendNames.length()>0?sendNames.deleteCharAt(sendNames.length()-1).toString():"");
        params.put("cc", copytoNames.length()>0?copytoNames.deleteCharAt(copytoNames.length()-1).toString():"");
        params.put("forward_id", forward_id);
        params.put("parent_id", parent_id);
        params.put("send_to_ids", sendIds.length()>0?sendIds.deleteCharAt(sendIds.length()-1).toString():"");
        params.put("cc_ids", copytoIds.length()>0?copytoIds.deleteCharAt(copytoIds.length()-1).toString():"");
        params.put("send_department_ids",sendDepartment_ids.length()>0?sendDepartment_ids.deleteCharAt(sendDepartment_ids.length()-1).toString():"");
        params.put("cc_department_ids", copytoDepartment_ids.length()>0?copytoDepartment_ids.deleteCharAt(copytoDepartment_ids.length()-1).toString():"");
        params.put("send_group_ids", sendGroup_ids.length()>0?sendGroup_ids.deleteCharAt(sendGroup_ids.length()-1).toString():"");
        params.put("cc_group_ids", copytoGroup_ids.length()>0?copytoGroup_ids.deleteCharAt(copytoGroup_ids.length()-1).toString():"");
        params.put("send_outside_ids", send_outside_ids.length()>0?send_outside_ids.deleteCharAt(send_outside_ids.length()-1).toString():"");
        params.put("cc_outside_ids", cc_outside_ids.length()>0?cc_outside_ids.deleteCharAt(cc_outside_ids.length()-1).toString():"");
        // draft_id is sent only for weiyouType 2, the type set after a message is loaded by its
        // id.
        if(emailDetialBean!=null&&emailDetialBean.getWeiyouType()==2){
            params.put("draft_id", emailDetialBean.getMicromail_id());
        }
        // Attachments are uploaded only for type 0. file_num is the count, and each file goes as
        // filedata_i with its name as filedata_name_i, so two files give filedata_0 and
        // filedata_1.
        if(addedFiles.size()>0&&type!=1){
            params.put("file_num", addedFiles.size());
            for(i=0;i<addedFiles.size();i++){
                File file = new File(addedFiles.get(i).getFileURL());
                params.put("filedata_"+i, file);
                params.put("filedata_name_"+i, file.getName());
            }
            params.put("imagedata", "");
        }else{
            // Without an upload, file_num is the string "0", and filedata and imagedata are sent
            // empty.
            params.put("file_num", "0");
            params.put("filedata", "");
            params.put("imagedata", "");
        }
        // Forwards also list the original attachment ids, joined and trimmed like the other id
        // lists. If getFiles returns null, an empty string is sent.
        if(emailDetialBean!=null&&emailDetialBean.getReplyType()==2){
            StringBuffer files= new StringBuffer();
            if(emailDetialBean.getFiles()!=null){
                for(WeiyouDetial.SubMenber bean:emailDetialBean.getFiles()){
                    files.append(bean.getId()+",");
                }
            }
            params.put("file_ids", files.length()>0?files.deleteCharAt(files.length()-1).toString():"");
        }
        String url;
        if(type == 0 ){
            url = HttpAddress.WEIYOU_SEND;
        }else{
            url = HttpAddress.WEIYOU_SAVEDRAFT;
        }
        // The response is requested as a String and parsed by hand in the callback.
        aq.ajax(url, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object_str, AjaxStatus status) {
                ProgressBar_util.stopProgressDialog();
                // Only HTTP 200 is parsed. Any other status shows a connection error and leaves
                // the compose screen open.
                if(status.getCode()==200){
                    Log.e("======WEIYOU_SEND======", object_str);
                    try {
                        JSONObject object;
                        try {
                            object = new JSONObject(object_str);
                        } catch (JSONException e) {
                            // retry without the first character (e.g. a leading BOM)
                            object = new JSONObject(object_str.substring(1)); 
                        }
                        // Server code 0 closes the screen after a success toast. Other codes go to
                        // ShowServiceMessage and the compose stays open. A body that still fails
                        // to parse after its first character is dropped only logs a stack trace.
                        int code = object.getInt("code");
                        if(code!=0){
                            ShowServiceMessage.Show(getActivity(), code + "");
                        }else{
                            Toast.makeText(getActivity(), R.string.operate_success, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }    
                }else{
                    Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
                }
            }
        });
        
    }
    
    /**
     * Sets the grid height so that every row shows. The item height is (parent width − 75·px)/3,
     * using px from GlobalVar.getPx; each row adds 20·px; the row count is the file count divided
     * by 3, rounded up. With width 1080 and px 3: item 285, row 345, and four files give two rows
     * and a height of 690.
     */
    private void notifyAddadFileDatas(){
        if(addedFiles.size()>0){
            mGv_files.setVisibility(View.VISIBLE);
            // Uses the parent's measured width, so the result depends on layout having already
            // run.
            float w = ((View) mGv_files.getParent()).getMeasuredWidth();
            int itemHight = (int) ((w - GlobalVar.getPx(getActivity()) * 3 * 25) / 3);
            float h =( itemHight+20 * GlobalVar.getPx(getActivity()));
            int gridViewHeight =(int) ( h * (addedFiles.size()%3==0?addedFiles.size()/3:addedFiles.size()/3+1));
            mGv_files.getLayoutParams().height = gridViewHeight;
            mGv_files.requestLayout();
            adapter.notifyDataSetChanged();
        }else{
            // An empty list hides the grid.
            mGv_files.setVisibility(View.GONE);
        }
    }
    
    /**
     * Adapter over addedFiles. It sets each cell's height with the same formula as
     * notifyAddadFileDatas, so the cell heights and the grid height agree.
     */
    private class AddedFileAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return addedFiles.size();
        }
        @Override
        public Object getItem(int position) {
            return addedFiles.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            
            // Reuses a recycled view when one is given, but always resets its layout params, image
            // and text, so content from another position does not carry over.
            if(contentView==null){
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                contentView = inflater.inflate(R.layout.email_detial_addfile_item, null);
            }
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,  
                    (int) ((((View)mGv_files.getParent()).getMeasuredWidth() - GlobalVar.getPx(getActivity()) * 3 * 25) / 3));
            contentView.setLayoutParams(param);
            AQuery mAq = new AQuery(contentView);
            // Type 0 loads the image from its path. Type 1 picks an icon from the text after the
            // last '.', compared case-sensitively, so "a.PDF" falls through to the generic icon. A
            // path with no '.' yields the whole path as the extension and also gets the generic
            // icon.
            if (addedFiles.get(position).getFileType()==0) {
                mAq.id(R.id.email_detial_addfile_item_img).image(addedFiles.get(position).getFileURL());
            }else if (addedFiles.get(position).getFileType()==1) {
                String filetype =addedFiles.get(position).getFileURL().substring(addedFiles.get(position).getFileURL().lastIndexOf(".")+1);
                if (filetype.equals("txt")){
                    mAq.id(R.id.email_detial_addfile_item_img).image(R.drawable.icon_tex);
                }else if (filetype.equals("doc")||filetype.equals("docx")){
                    mAq.id(R.id.email_detial_addfile_item_img).image(R.drawable.icon_word);
                }else if (filetype.equals("pptx")||filetype.equals("ppt")){
                    mAq.id(R.id.email_detial_addfile_item_img).image(R.drawable.icon_ppt);
                }else if (filetype.equals("xlsx")||filetype.equals("xls")){
                    mAq.id(R.id.email_detial_addfile_item_img).image(R.drawable.icon_excel);
                }else if (filetype.equals("pdf")){
                    mAq.id(R.id.email_detial_addfile_item_img).image(R.drawable.icon_pdf);
                }else if (filetype.equals("jpg")||filetype.equals("jpeg")||filetype.equals("png")||filetype.equals("bmp")){
                    // Image documents show the picture itself rather than an icon.
                    mAq.id(R.id.email_detial_addfile_item_img).image(addedFiles.get(position).getFileURL());
                }else if (filetype.equals("wav")||filetype.equals("mp3")||filetype.equals("wma")||filetype.equals("amr")){
                    mAq.id(R.id.email_detial_addfile_item_img).image(R.drawable.icon_audio);
                }else if (filetype.equals("avi")||filetype.equals("3gp")||filetype.equals("mp4")||filetype.equals("mpg")||filetype.equals("mpeg")||filetype.equals("rm")||filetype.equals("rmvb")||filetype.equals("wmv")||filetype.equals("dat")||filetype.equals("ts")||filetype.equals("asx")){
                    mAq.id(R.id.email_detial_addfile_item_img).image(R.drawable.icon_vedio);
                }else if (filetype.equals("rar")||(filetype.equals("zip"))){
                    mAq.id(R.id.email_detial_addfile_item_img).image(R.drawable.icon_rar);
                }else{
                    mAq.id(R.id.email_detial_addfile_item_img).image(R.drawable.icon_file);
                }

            }
            mAq.id(R.id.email_detial_addfile_item_txt).text(addedFiles.get(position).getFileName());
            return contentView;
        }
    }
    
    /**
     * One attachment: its local path, type 0 for camera or gallery images and 1 for documents from
     * ActDocList, and the name shown under the grid cell.
     */
    private class AddedFile{
        String fileURL;
        int fileType;
        String fileName;
        public String getFileURL() {
            return fileURL;
        }
        public void setFileURL(String fileURL) {
            this.fileURL = fileURL;
        }
        public int getFileType() {
            return fileType;
        }
        public void setFileType(int fileType) {
            this.fileType = fileType;
        }
        public String getFileName() {
            return fileName;
        }
        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
    }
    
    /**
     * Builds the forward body from the edited text plus two breaks. For any type except 1 it then
     * appends a separator div, a grey header with the original From, Date, To, Cc and Subject, and
     * the original HTML. Type 1 returns only the edited text and the breaks.
     */
    private String getHtmlContent(int type){
        String content=aq.id(R.id.email_detial_content).getEditText().getText().toString()+"</br></br>";
        String line = "<div style=\"color:#000000;font-style:normal;font-weight:normal;text-align:start;background-color:#FFFFFF;font-size:12px;font-family:'Arial Narrow';padding:2px 0px;\"><!-- Original -->------------------&nbsp;Original&nbsp;------------------</div>";
        String sendto=emailDetialBean.getSends();
        String Ccs=emailDetialBean.getCcs();
        String subj=emailDetialBean.getSubject();
        String from=emailDetialBean.getSend_name();
        String date=emailDetialBean.getCreate_datetime();
        
        String title = "<div style=\"color:#000000;font-family:Verdana;font-style:normal;font-weight:normal;text-align:start;font-size:12px;background-color:#EFEFEF;padding:8px;\"><div id=\"menu_sender\"><b>From:<span class=\"Apple-converted-space\">&nbsp;</span></b> "+from+";</div><div><b>Date:<span class=\"Apple-converted-space\">&nbsp;</span></b>&nbsp;"+date+"</div><div><b>To:<span class=\"Apple-converted-space\">&nbsp;</span></b> "+sendto+"</div><div><b>Cc:<span class=\"Apple-converted-space\"> </span></b> "+Ccs+"</div><div><b>Subject:<span class=\"Apple-converted-space\">&nbsp;</span></b>&nbsp;"+subj+"</div></div>";
        String zhuanfa = emailDetialBean.getContent();
        String contentstr;
        if(type==1){
            contentstr=content;
        }else{
            contentstr=content+line+title+zhuanfa;
        }
        return contentstr;
    }
    
    /**
     * Loads the message named by the "emailID" extra, with tab 2. On code 0, Gson parses the data
     * object, replyType is forced to 1 and weiyouType to 2, and getFatherData fills the screen. A
     * server error code, a parse failure or a non-200 status closes the activity.
     */
    private void getEmailDetialData(){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("source", "3");
        params.put("micromail_id", getIntent().getStringExtra("emailID"));
        params.put("tab",2);
        ProgressBar_util.startProgressDialog(getActivity());
        aq.ajax(HttpAddress.WEIYOU_DETIAL, params, String.class, new AjaxCallback<String>(){
            @Override
            public void callback(String url, String object_str, AjaxStatus status) {
                ProgressBar_util.stopProgressDialog();
                if (status.getCode() == 200) {
                    Log.e("=====WEIYOU_DETIAL=======", object_str);
                    // Removes every U+FEFF byte order mark, wherever it occurs, before parsing.
                    object_str = object_str.replace("\ufeff", "");
                    JSONObject object;
                    try {
                        object = new JSONObject(object_str);
                        int code = object.getInt("code");
                        if (code == 0) {
                            Gson gson = new Gson();
                            emailDetialBean = gson.fromJson(object.getString("data"), WeiyouDetial.class);
                            emailDetialBean.setReplyType(1);
                            emailDetialBean.setWeiyouType(2);
                            getFatherData();
                        } else {
                            aq.id(R.id.pub_progress).visibility(View.GONE);
                            ShowServiceMessage.Show(getActivity(), "" + code);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        finish();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.toast_public_connecterror,Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }
}
