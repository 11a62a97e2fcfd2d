/*
 * Shows the images of one FileTraversal, passed in as the "data" parcelable, in a grid backed by
 * ImgsAdapter, and returns the chosen paths. sendfiles puts the selected paths into the result
 * under "data" with RESULT_OK, or shows a toast when none is chosen; tobreak closes without
 * setting a result.
 */
package cn.com.pelrovio.projectk.pubv.imgselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selnetor.meeting.R;

import java.util.ArrayList;

public class ImgsActivity extends Activity {
	
	GridView imgGridView;
	FileTraversal fileTraversal;
	ImgsAdapter imgsAdapter;
	LinearLayout select_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.images_selector_imgs);
		imgGridView = (GridView) findViewById(R.id.gridView1);
		fileTraversal = getIntent().getExtras().getParcelable("data");
		select_layout = (LinearLayout) findViewById(R.id.selected_image_layout);
		imgsAdapter = new ImgsAdapter(this, fileTraversal.filecontent,select_layout);
		imgGridView.setAdapter(imgsAdapter);
		imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Toggling also rebuilds the strip of selected thumbnails, and it is refused once
				// the selection limit is reached.
				imgsAdapter.setchoose(position);
			}
		});
	}
	
	
	public void tobreak(View view){
		this.finish();
	}
	
	public void sendfiles(View view){
		Intent intent=new Intent();
		ArrayList<String> datas = imgsAdapter.getSelectedImgLists();
		if(datas.size() == 0)
		{
			Toast.makeText(this, R.string.gl_txt_128, Toast.LENGTH_SHORT).show();
		}else{
			intent.putStringArrayListExtra("data", datas);
			this.setResult(Activity.RESULT_OK, intent);
			this.finish();
		}
	
		
	}
}
