/*
 * Keeps a list of email addresses for one address type, given by the emailType extra; without that
 * extra the screen closes at once. Stored addresses are read through DbUtil into Adp_PeopleSelect,
 * and the add button saves a typed address and appends it to the adapter. The list uses a
 * drag-sort controller set up for removal by fling, with sorting turned off.
 */
package cn.com.pelrovio.projectk.act.email;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.todo.DragSortController;
import cn.com.pelrovio.projectk.act.todo.DragSortListView;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.DbUtil;

import com.androidquery.AQuery;
import com.selnetor.meeting.R;
import com.lidroid.xutils.exception.DbException;

public class Act_PeopleSelect_New extends BaseActivity {

	AQuery mAq;
	
	DragSortController mController;
	DragSortListView mListView;
	Adp_PeopleSelect mAdapter;
	String emailType;
	EditText mEdt_new;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.todo_list);		
		super.onCreate(savedInstanceState);
		setTitle(R.string.wei_email_select_people);
		mAq = new AQuery(getActivity());
		emailType = getIntent().getStringExtra("emailType");
		if(emailType == null){
			Log.e("=====缺少邮件类型===", "字段-------------emailType");
			finish();
		}else{
			initView();
			initListener();
		}
	}	
	private void initView(){
		mAq.id(R.id.todo_add).visibility(View.VISIBLE);
		mListView = (DragSortListView) mAq.id(R.id.todo_list).getView();
		mEdt_new = (EditText) findViewById(R.id.todo_edit);
		// Loads the stored addresses for this type once, when the view is built.
		mAdapter = new Adp_PeopleSelect(this, DbUtil.findEmailAddress(this, emailType));
		mListView.setAdapter(mAdapter);
		mController = buildController(mListView);
		mListView.setFloatViewManager(mController);
		mListView.setOnTouchListener(mController);
	}
	private void initListener(){
		mAq.id(R.id.todo_add).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String emailAddressStr = mEdt_new.getText().toString();
				// Text that fails the isEmail check is ignored with no message, and the field
				// keeps it.
				if(Basic_Util.getInstance().isEmail(emailAddressStr)){
					EmailAddress_Bean bean = new EmailAddress_Bean();
					bean.setEmailAddress(emailAddressStr);
					bean.setEmailType(emailType);
					try {
						// The adapter gets the bean and the field is cleared only after the
						// database save succeeds; a DbException leaves both as they were.
						DbUtil.saveEmailAdress(getActivity(), bean);
						mAdapter.add(bean);
						mEdt_new.setText("");
					} catch (DbException e) {
						e.printStackTrace();
					}
				}				
			}
		});
	}
	private class MyDSController extends DragSortController{
		DragSortListView mDslv;
		public MyDSController(DragSortListView dslv) {
			super(dslv);
			mDslv = dslv;
		}
		@Override
		public View onCreateFloatView(int position) {
			// The floating view for a row is a new row view built by the adapter.
			return mAdapter.getView(position, null, mDslv);
		}
		@Override
		public void onDestroyFloatView(View floatView) {
		}

		@Override
		public int startDragPosition(MotionEvent ev) {
			super.dragHandleHitPosition(ev);
			return -1;
		}
	}
	public DragSortController buildController(DragSortListView dslv) {
		MyDSController controller = new MyDSController(dslv);
		// Rows are removed by fling, while reordering stays off.
		controller.setRemoveMode(DragSortController.FLING_REMOVE);
		controller.setRemoveEnabled(true);
		controller.setSortEnabled(false);
		return controller;
	}
}
