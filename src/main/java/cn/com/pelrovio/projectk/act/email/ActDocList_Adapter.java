/*
 * Renders ActDocList's entries as rows showing a name and an icon. The icon depends on the bean's
 * isTheFile flag and its extension. Image files get a thumbnail that AQuery loads from their own
 * path, with a placeholder shown meanwhile. Other known extensions map to fixed icons, unmatched
 * files to a generic file icon, and folders to the folder icon. Rows are recycled through Holder
 * tags.
 */
package cn.com.pelrovio.projectk.act.email;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.selnetor.meeting.R;

import java.util.List;

public class ActDocList_Adapter extends BaseAdapter {

    /**
     * The same list instance ActDocList fills, so its notifyDataSetChanged calls show the
     * refreshed folder here.
     */
    private List<ActDocList.Document_bean> listdatas;
    private Context context;
    private Bitmap foldIcon;
    /**
     * Reassigned on each getView call, so it refers only to the row being bound at that moment.
     */
    private Holder holder;
    AQuery aq;

    public ActDocList_Adapter(Context context, List<ActDocList.Document_bean> listdatas) {
	this.context = context;
	this.listdatas = listdatas;
	foldIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_folder);
	aq = new AQuery(context);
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
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	if (convertView == null) {
	    // The context is cast to Activity for its inflater, so the constructor must receive an
	    // Activity.
	    convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.pub_doclist_item, null);
	    holder = new Holder();
	    holder.fileName = (TextView) convertView.findViewById(R.id.adp_doclist_name);
	    holder.fileIcon = (ImageView) convertView.findViewById(R.id.adp_doclist_icon);
	    convertView.setTag(holder);
	} else {
	    holder = (Holder) convertView.getTag();
	}

	ActDocList.Document_bean bean = listdatas.get(position);
	holder.fileName.setText(bean.getFileName());
	String filetype = listdatas.get(position).getFileType();
	boolean isFile = listdatas.get(position).isTheFile();

	// isFile is tested first in each branch, so folders, whose fileType is null, never reach
	// equals; comparisons are case-sensitive, so "PDF" gets the generic icon.
	if (isFile && filetype.equals("txt")) {
	    holder.fileIcon.setImageResource(R.drawable.icon_txt);
	} else if (isFile && (filetype.equals("doc") || filetype.equals("docx"))) {
	    holder.fileIcon.setImageResource(R.drawable.icon_word);
	} else if (isFile && (filetype.equals("pptx") || filetype.equals("ppt"))) {
	    holder.fileIcon.setImageResource(R.drawable.icon_ppt);
	} else if (isFile && (filetype.equals("xlsx") || filetype.equals("xls"))) {
	    holder.fileIcon.setImageResource(R.drawable.icon_excel);
	} else if (isFile && filetype.equals("pdf")) {
	    holder.fileIcon.setImageResource(R.drawable.icon_pdf);
	} else if (isFile
		&& (filetype.equals("jpg") || filetype.equals("jpeg") || filetype.equals("png") || filetype.equals("bmp"))) {
	    // The placeholder bitmap is decoded from resources on every bind of an image row.
	    Bitmap bt = BitmapFactory.decodeResource(context.getResources(), R.drawable.defalt_bg);
	    ImageOptions op = new ImageOptions();
	    op.memCache = true;
	    op.fileCache = false;
	    // The thumbnail is sized to width 50; memory cache is on and file cache off, the source
	    // being a local path.
	    op.targetWidth = 50;
	    op.preset = bt;
	    // preset shows while the image loads, and fallback shows if loading fails.
	    op.fallback = R.drawable.defalt_bg;
	    aq.id(holder.fileIcon).image(bean.getFilePath(), op);

	} else if (isFile && (filetype.equals("wav") || filetype.equals("mp3") || filetype.equals("wma") || filetype.equals("amr"))) {
	    holder.fileIcon.setImageResource(R.drawable.icon_audio);
	} else if (isFile
		&& (filetype.equals("avi") || filetype.equals("3gp") || filetype.equals("mp4") || filetype.equals("mpg")
			|| filetype.equals("mpeg") || filetype.equals("rm") || filetype.equals("rmvb")
			|| filetype.equals("wmv") || filetype.equals("dat") || filetype.equals("ts") || filetype
			.equals("asx"))) {
	    holder.fileIcon.setImageResource(R.drawable.icon_vedio);
	} else if (isFile && (filetype.equals("rar") || filetype.equals("zip"))) {
	    holder.fileIcon.setImageResource(R.drawable.icon_rar);
	} else if (isFile) {
	    holder.fileIcon.setImageResource(R.drawable.icon_file);
	} else if (!isFile) {
	    holder.fileIcon.setImageResource(R.drawable.icon_folder);
	}

	return convertView;
    }


    class Holder {
	TextView fileName;
	ImageView fileIcon;
    }
}
