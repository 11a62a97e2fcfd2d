/*
 * File picker that lists folders and files under external storage, starting at its root, and
 * returns the chosen file's path as the "data" extra with RESULT_OK. rootPath holds the current
 * folder. Tapping a folder appends its name, while the back key and the back button remove the
 * last segment and stop at the storage root. getFileDir rebuilds the shared listdatas each time,
 * and the adapter, created once, is then notified. An optional "filterString" extra limits files
 * to those whose extension appears inside it.
 */
package cn.com.pelrovio.projectk.act.email;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.BaseActivity;

import com.selnetor.meeting.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActDocList extends BaseActivity {

	ImageView mIvwIcon;
	TextView mTvwFileTree;
	ListView mLvwDocList;
	ActDocList_Adapter addapter;
	private List<Document_bean> listdatas = new ArrayList<Document_bean>();
	/**
	 * The folder currently shown; navigation edits this string and relists it.
	 */
	private String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Matched with String.contains, so a filter "pdf,docx" also admits extension "doc" as a
	 * substring.
	 */
	String filterString;

	@Override
	protected void onCreate(Bundle icicle) {
		setContentView(R.layout.public_doclist);
		super.onCreate(icicle);
		setTitle(getString(R.string.select_file));
		if (rootPath == null || rootPath.equals("")) {
			this.finish();
		}
		filterString = this.getIntent().getStringExtra("filterString");
		mTvwFileTree = (TextView) this.findViewById(R.id.act_doclist_tree);
		mLvwDocList = (ListView) this.findViewById(R.id.act_doclist_list);
		getFileDir(rootPath);
		mLvwDocList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Document_bean bean = listdatas.get(position);
				if(!bean.isTheFile()){
					// Example: "<root>" plus folder "Download" becomes "<root>/Download".
					rootPath = rootPath + "/" +bean.getFileName();
					getFileDir(rootPath);
				}else{
					Intent intent = new Intent();
					intent.putExtra("data", bean.getFilePath());
					setResult(RESULT_OK, intent);
					finish();
				}

			}
		});
	}

	/**
	 * Back-button handler using the same rule as the back key: go up one folder unless rootPath
	 * already ends with the storage root.
	 */
	public void widget_Linstener(View v) {
		switch (v.getId()) {
		case R.id.act_doclist_back:
			if (!rootPath.endsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
				// Example: "<root>/Download/pdf" becomes "<root>/Download".
				rootPath = rootPath.substring(0, rootPath.lastIndexOf("/"));
				getFileDir(rootPath);
			}
			break;
		}
	}

	/**
	 * 当前路径底下的文件夹数据
	 * 
	 * @param filePath
	 */
	private void getFileDir(String filePath) {
		mTvwFileTree.setText(filePath);
		// Cleared first because the adapter holds this same list, so it must contain only the
		// folder being listed.
		listdatas.clear();
		File fileDir = new File(filePath);
		// listFiles returns null when the path is not a readable directory; that case and an empty
		// folder both fall to the else branch and show an empty list.
		File[] files = fileDir.listFiles();
		if (files != null && files.length != 0) {
			for (int i = 0; i < files.length; i++) {
				Document_bean bean;
				File file = files[i];
				String fName = file.getName();
				// Directories whose names start with "." are skipped, but dot-files are still
				// listed through the file branch.
				if (!file.getName().equals(".android_secure")) {
					if (file.isDirectory() && !fName.startsWith(".")) {
						bean = new Document_bean();
						bean.setTheFile(false);
						bean.setFileName(file.getName());
						bean.setFilePath(file.getPath());
						listdatas.add(bean);
					} else if (file.isFile()) {
						// Text after the last dot: "report.pdf" gives "pdf", and a name with no
						// dot, like "README", gives the whole name.
						String fileType = fName.substring(fName.lastIndexOf(".") + 1);
						if (filterString != null && !filterString.equals("")) {
							if (filterString.contains(fileType)) {
								bean = new Document_bean();
								bean.setTheFile(true);
								bean.setFileType(fileType);
								bean.setFileName(file.getName());
								bean.setFilePath(file.getPath());
								listdatas.add(bean);
							}
						}else{
							bean = new Document_bean();
							bean.setTheFile(true);
							bean.setFileType(fileType);
							bean.setFileName(file.getName());
							bean.setFilePath(file.getPath());
							listdatas.add(bean);
							
						}
					}
				}
			}
			// The adapter is created on the first listing only; later listings notify it, since it
			// reads the same listdatas.
			if (addapter == null) {
				addapter = new ActDocList_Adapter(this, listdatas);
				mLvwDocList.setAdapter(addapter);
			} else {
				addapter.notifyDataSetChanged();
			}
		} else {
			listdatas.clear();
			if (addapter == null) {
				addapter = new ActDocList_Adapter(getActivity(), listdatas);
				mLvwDocList.setAdapter(addapter);
			} else {
				addapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// At the storage root the default handling runs; deeper down the key moves up one
			// folder and is consumed.
			if (rootPath.endsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
				ret = super.onKeyDown(keyCode, event);
			} else {
				rootPath = rootPath.substring(0, rootPath.lastIndexOf("/"));
				getFileDir(rootPath);
				ret = true;
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * isTheFile false marks a folder; fileType is set only for files, so it stays null for
	 * folders.
	 */
	public class Document_bean {
		private String fileName;
		private String filePath;
		private String fileType;
		private boolean isTheFile;

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public String getFileType() {
			return fileType;
		}

		public void setFileType(String fileType) {
			this.fileType = fileType;
		}

		public boolean isTheFile() {
			return isTheFile;
		}

		public void setTheFile(boolean isTheFile) {
			this.isTheFile = isTheFile;
		}

	}
}
