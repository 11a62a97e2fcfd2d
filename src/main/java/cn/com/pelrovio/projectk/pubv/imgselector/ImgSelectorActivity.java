/*
 * Asks the media store for every external image path, newest first, and groups the paths by parent
 * directory into FileTraversal objects, showing one row per folder with its image count. The
 * grouping runs synchronously in onCreate on the main thread. Tapping a row opens ImgsActivity on
 * that folder. A RESULT_OK from it is passed unchanged to this screen's caller and closes this
 * screen, while any other result leaves it open.
 */
package cn.com.pelrovio.projectk.pubv.imgselector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the folders holding images on the device; a tap opens ImgsActivity on that folder, and
 * its result (RESULT_OK, "data" = selected paths) is handed back to this screen's caller.
 */
public class ImgSelectorActivity extends Activity {
	/** The most images ImgsAdapter lets the user select at once. */
	public static int maxCanSelectNum = 9;
	/**
	 * Entry i matches row i of the list, because both come from the same pass over the map.
	 */
	private final List<FileTraversal> folders = new ArrayList<FileTraversal>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// LinkedHashMap keeps folders in the order their first image appears, so with DATE_ADDED
		// DESC the folder holding the newest image is listed first.
		Map<String, FileTraversal> byDir = new LinkedHashMap<String, FileTraversal>();
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (c != null) {
			while (c.moveToNext()) {
				String path = c.getString(0);
				// Rows with no path are skipped rather than grouped.
				if (path == null)
					continue;
				File dir = new File(path).getParentFile();
				// Folders are keyed by absolute path, so two folders with the same name in
				// different places stay separate rows. A path with no parent gets "/" as both key
				// and name.
				String key = dir == null ? "/" : dir.getAbsolutePath();
				FileTraversal ft = byDir.get(key);
				if (ft == null) {
					ft = new FileTraversal();
					ft.filename = dir == null ? "/" : dir.getName();
					byDir.put(key, ft);
				}
				ft.filecontent.add(path);
			}
			c.close();
		}
		folders.addAll(byDir.values());
		List<String> names = new ArrayList<String>();
		for (FileTraversal ft : folders)
			names.add(ft.filename + " (" + ft.filecontent.size() + ")");
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(ImgSelectorActivity.this, ImgsActivity.class);
				// The whole FileTraversal, paths included, goes into the Intent as a Parcelable.
				i.putExtra("data", folders.get(position));
				// Request code 0 is used, and onActivityResult does not check it.
				startActivityForResult(i, 0);
			}
		});
		setContentView(list);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancel, or any other result code, keeps this folder list open.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
