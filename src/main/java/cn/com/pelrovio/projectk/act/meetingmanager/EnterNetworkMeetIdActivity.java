/*
 * Lets the user type a meeting code and opens NetworkMeetingActivity for the matching meeting, or
 * shows a toast when nothing matches. The meetings to search come from the starting intent's
 * "list" extra. Both the title-bar confirm button and the join button start the same lookup, and a
 * successful match also closes this screen.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;

import com.androidquery.AQuery;
import com.selnetor.meeting.R;

import java.util.ArrayList;
import java.util.List;

public class EnterNetworkMeetIdActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton rightBtn, leftBtn;
		/**
		 * Set by seachMeetId to each bean it checks; after a true result it is the matching
		 * meeting that joinMeet hands to the next screen.
		 */
		private MeetingListItemBean2 mMeetingListItemBean;
		AQuery aQuery;
		private int networkAddressID = 0;
		private List<MeetingListItemBean2> listdatas = new ArrayList<MeetingListItemBean2>();
	    private EditText numEdit;
	    private Button btnToMeeting;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.join_networkmeet_enter_id_layout);
			aQuery = new AQuery(this);
			initWidget();
		}

		private void initWidget() {

			rightBtn = (ImageButton) this.findViewById(R.id.right_button);
			leftBtn = (ImageButton) this.findViewById(R.id.back);
			rightBtn.setImageResource(R.drawable.button_ensure_xml);
			rightBtn.setOnClickListener(this);
			leftBtn.setOnClickListener(this);
			numEdit = (EditText) this.findViewById(R.id.j_n_e_m_edittext);
			
			btnToMeeting = (Button) this.findViewById(R.id.j_n_e_m_btn);
			btnToMeeting.setOnClickListener(this);
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The confirm image button and the join button share one path, so both behave the
			// same.
			case R.id.right_button:
				joinMeet();
				break;
			case R.id.j_n_e_m_btn:
				joinMeet();
				break;
			case R.id.back:
				// Hides any soft keyboard open for this window before the screen closes.
				InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(leftBtn.getWindowToken(), 0);
				finish();
			default:
				break;
			}
		}

		
		private boolean seachMeetId()
		{
			
			// Re-read from the intent on every lookup; the extra must hold a serialized list of
			// MeetingListItemBean2.
			listdatas=(List<MeetingListItemBean2>) getIntent().getSerializableExtra("list");
			for(int i=0;i<listdatas.size();i++)
			{
				mMeetingListItemBean=listdatas.get(i);
				String meeting_id=mMeetingListItemBean.getMeeting_code();
				// Compares the typed text with each meeting code exactly, hyphens included; the
				// first match stops the scan.
				if(!numEdit.getText().equals("") && numEdit.getText().toString().equals(meeting_id))
				{	
					return true;
				}
			}
			
			return false;
		}
		
		private void joinMeet()
		{
			
			// On a match mMeetingListItemBean is the found meeting; this screen finishes so back
			// returns past it.
			if(seachMeetId())
			{
			
			Intent i = new Intent(this,NetworkMeetingActivity.class);
			i.putExtra("meeting",mMeetingListItemBean);
			startActivity(i);
			finish();
			}
			else{
				Toast.makeText(getActivity(), R.string.no_find_meet, Toast.LENGTH_SHORT).show();
			}
		}

}
