/*
 * Adapter that draws document beans as either a folder row or a file row in the same item layout.
 * A folder row expands with a quick tap: the touch listener times each press, flips the bean's
 * onfold flag and sizes the row's inner container. Expanding posts a message to handler, which
 * scrolls to the row and pushes a new Document_list_sub view on top of frameLay. Collapsing pops
 * frameLay's top child. listdatas' onfold flags and frameLay's child stack are shared with the
 * folder views and with Document_list.launchUploadAct, which reads that stack. The optional image
 * view set by setImage is hidden while a folder is open.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.pelrovio.projectk.domain.Document_bean;

import com.androidquery.AQuery;
import com.selnetor.meeting.R;

import java.util.List;

public class Document_list_adp extends BaseAdapter {
    private List<Document_bean> listdatas;
    private Context context;
    private ListView listview;
    private FrameLayout frameLay;
    /**
     * True for the root list inside the pull-to-refresh view; that list's header row shifts
     * positions by one.
     */
    private boolean isFirstPage;
    private int type;
    /**
     * Optional view, supplied through setImage, that is hidden when a folder opens and shown again
     * on collapse only when this is not the root page.
     */
    private ImageView image;
    private final int HANDLER_LAYOUT_SUB = 0;
    /**
     * Time of the last ACTION_DOWN on a folder title, shared by all rows; it is used to tell taps
     * from drags.
     */
    private long titleTouchTime = 0;

    public Document_list_adp(Context context, List<Document_bean> listdatas, ListView listview, int type, FrameLayout frameLay, boolean isFirstPage) {
        this.context = context;
        this.listdatas = listdatas;
        this.isFirstPage = isFirstPage;
        this.listview = listview;
        this.frameLay = frameLay;
        this.type = type;
    }

    @Override
    public int getCount() {
        return listdatas.size();
    }

    @Override
    public Object getItem(int position) {
        return listdatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.document_item, null);
        }
        // The row is tagged with its position as a string.
        convertView.setTag("" + position);
        AQuery aq = new AQuery(convertView);

        final Document_bean bean = listdatas.get(position);
        // Recycled rows can come from either kind of item, so both branches set the visibility of
        // both layouts.
        if (bean.getIs_folder() == 1) {
            aq.id(R.id.doc_filedir_layout).visibility(View.VISIBLE);
            aq.id(R.id.doc_file_layout).visibility(View.GONE);
            if (bean.isOnfold()) {
                aq.id(R.id.doc_filedir_layout_listview).visibility(View.VISIBLE);
            } else {
                aq.id(R.id.doc_filedir_layout_listview).visibility(View.GONE);
            }

            aq.id(R.id.doc_filedir_layout_text).text(bean.getDocuments_name());
            aq.id(R.id.doc_filedir_layout).getView().setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    ViewGroup viewGroup = (ViewGroup) listview.getParent();
                    // Stops the parent from intercepting this gesture, and also the list itself
                    // while the folder is open, so the nested folder view keeps its scroll.
                    viewGroup.requestDisallowInterceptTouchEvent(true);
                    if (listdatas.get(position).isOnfold()) {
                        listview.requestDisallowInterceptTouchEvent(true);
                    }

                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        titleTouchTime = System.currentTimeMillis();

                        break;

                    case MotionEvent.ACTION_UP:
                        long cutTime = System.currentTimeMillis() - titleTouchTime;
                        // Only a release within 200 ms of the press toggles the folder: a 150 ms
                        // press opens or closes it, while a 300 ms press or drag does nothing.
                        if (cutTime < 200) {
                            // The row view is the touched title's parent, and the container and
                            // arrow are found inside this row rather than through the adapter.
                            View currentView = (View) v.getParent();
                            FrameLayout lin = (FrameLayout) currentView.findViewById(R.id.doc_filedir_layout_listview);
                            ImageView iv = (ImageView) currentView.findViewById(R.id.doc_filedir_layout_arry);
                            if (!listdatas.get(position).isOnfold()) {
                                if (image != null) {
                                    image.setVisibility(View.GONE);
                                }

                                lin.setVisibility(View.VISIBLE);
                                // The opened container is made as tall as the list, so the folder
                                // view fills the visible area.
                                lin.getLayoutParams().height = listview.getHeight();
                                iv.setImageResource(R.drawable.icon_daojiao);
                                // 滚动条滚到当前项
                                Message msg = new Message();
                                msg.what = HANDLER_LAYOUT_SUB;
                                msg.arg1 = position;

                                listdatas.get(position).setOnfold(true);
                                // The flag is set before the message is sent; scrolling and adding
                                // the folder view then happen in a later handler pass, after this
                                // touch event completes.
                                handler.sendMessage(msg);
                            } else {
                                listdatas.get(position).setOnfold(false);

                                lin.getLayoutParams().height = 0;
                                lin.setVisibility(View.GONE);

                                try {
                                    // Closing removes frameLay's topmost child, which is the
                                    // folder view added when this row was opened.
                                    frameLay.removeViewAt(frameLay.getChildCount() - 1);
                                } catch (NullPointerException e) {
                                }

                                iv.setImageResource(R.drawable.icon_jiao);
                                if (!isFirstPage && image != null) {
                                    image.setVisibility(View.VISIBLE);
                                }
                            }

                        }
                        break;
                    default:
                        break;
                    }
                    // Returning true consumes every event on the folder title, so it gets no click
                    // handling of its own.
                    return true;
                }

            });
        } else {
            aq.id(R.id.doc_filedir_layout).visibility(View.GONE);
            aq.id(R.id.doc_file_layout).visibility(View.VISIBLE);
            setIcons(bean.getDocuments_name(), aq);
            aq.id(R.id.doc_file_layout_text).text(bean.getDocuments_name());
            aq.id(R.id.doc_file_layout_publisher).text(context.getString(R.string.publisher) + bean.getMember_name());
            // The byte size is divided by 1024 and shown with a "KB" suffix.
            aq.id(R.id.doc_file_layout_filesize).text(context.getString(R.string.document_file_size) + bean.getFile_size() / 1024 + "KB");
            if (bean.getIs_favorite() == 1) {
                aq.id(R.id.doc_file_layout_fav).visibility(View.VISIBLE);
            } else {
                aq.id(R.id.doc_file_layout_fav).visibility(View.GONE);
            }
        }
        return convertView;
    }

    public void setImage(ImageView image) {
        this.image = image;
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HANDLER_LAYOUT_SUB:
                listview.setSelection(msg.arg1);
                if (!isFirstPage) {
                    listview.setSelection(msg.arg1);
                } else {
                    // On the root page the header row shifts the selection by one, so the opened
                    // row stays at the top.
                    listview.setSelection(msg.arg1 + 1);
                }

                // Each expansion builds a new Document_list_sub for the tapped folder and stacks
                // it last in frameLay, where launchUploadAct and the collapse path expect it.
                Document_list_sub sub = new Document_list_sub(context, listdatas.get(msg.arg1), type, frameLay);

                frameLay.addView(sub.getContentView());

                break;
            }
        }
    };

    private void setIcons(String fileName, AQuery mAquery) {
        // The suffix checks are case-sensitive, so "REPORT.PDF" gets the generic file icon; the
        // first matching branch wins.
        if (fileName.endsWith("xlsx") || fileName.endsWith("xls")) {
            mAquery.id(R.id.doc_file_layout_image).image(R.drawable.icon_excel);
        } else if (fileName.endsWith("txt")) {
            mAquery.id(R.id.doc_file_layout_image).image(R.drawable.icon_txt);
        } else if (fileName.endsWith("docx") || fileName.endsWith("doc")) {
            mAquery.id(R.id.doc_file_layout_image).image(R.drawable.icon_word);
        } else if (fileName.endsWith("pptx") || fileName.endsWith("ppt")) {
            mAquery.id(R.id.doc_file_layout_image).image(R.drawable.icon_ppt);
        } else if (fileName.endsWith("pdf")) {
            mAquery.id(R.id.doc_file_layout_image).image(R.drawable.icon_pdf);
        } else if (fileName.endsWith("jpg") || fileName.endsWith("jpeg") || fileName.endsWith("png") || fileName.endsWith("bmp")
                || fileName.endsWith("gif")) {
            mAquery.id(R.id.doc_file_layout_image).image(R.drawable.icon_pic);
        } else {
            mAquery.id(R.id.doc_file_layout_image).image(R.drawable.icon_file);
        }
    }

}
