/*
 * Binds a list of meeting rooms to list rows showing name, area with capacity, devices, phone,
 * address, description and a grid of thumbnails, with a placeholder string for any blank field.
 * The room list is the same object that the owning fragment refills, so a notifyDataSetChanged
 * from there is enough to show new data. Each bind attaches fresh listeners that carry the row
 * position. The reserve button opens the booking screen, the check button defers to the fragment's
 * checkDetail, and a thumbnail tap opens a gallery of all of that room's images.
 */
package cn.com.pelrovio.projectk.act.meetingroom2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.gallery.GalleryActivity;
import cn.com.pelrovio.projectk.act.meetingroom.CreateRoomActivity;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingRoom;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import com.andexert.library.RippleView;
import com.selnetor.meeting.R;

import java.util.ArrayList;
import java.util.List;

public class AllMeetingRoomAdapter extends BaseAdapter {

	/**
	 * Holds the caller's list by reference; the constructor replaces the initial empty list.
	 */
	private List<MeetingRoom> mRooms = new ArrayList<>();
	/**
	 * Used both to inflate row and thumbnail layouts and to start activities from the click
	 * listeners.
	 */
	private Context mContext;
	/**
	 * Receives check-button clicks, so that button opens the detail screen the same way a row tap
	 * does.
	 */
	private AllMeetingRoomFragment mFragment ;
	public AllMeetingRoomAdapter(Context context, AllMeetingRoomFragment fragment, List<MeetingRoom> rooms)
	{
		mContext = context;
		mFragment = fragment ;
		this.mRooms = rooms ;
	}
	
	
	@Override
	public int getCount() {
		return mRooms.size();
	}

	@Override
	public MeetingRoom getItem(int position) {
		return mRooms.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list is refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every view below is set again on each call, not only when the row
		// is first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.all_meeting_room_list_item, null);
		}
		TextView txtName = ViewHolderUtils.get(convertView, R.id.txt_meeting_room);
		TextView txtArea = ViewHolderUtils.get(convertView, R.id.txt_area);
		TextView txtDevice = ViewHolderUtils.get(convertView, R.id.txt_device);
		TextView txtTel = ViewHolderUtils.get(convertView, R.id.txt_tel);
		TextView txtAddress = ViewHolderUtils.get(convertView, R.id.txt_address);
		TextView txtContent = ViewHolderUtils.get(convertView, R.id.txt_content);
		GridLayout gridThumb = ViewHolderUtils.get(convertView, R.id.img_thumb_gridlayout);
		RippleView btnReserve = ViewHolderUtils.get(convertView, R.id.btn_reserve);
		RippleView btnCheck = ViewHolderUtils.get(convertView, R.id.btn_check);
		
		MeetingRoom room = getItem(position);
		txtName.setText(room.getRoom_name());
		// Null or zero-length content shows the placeholder. The other fields follow the same
		// rule, and device is also treated as blank when it holds only whitespace.
		if(room.getRoom_content() == null || room.getRoom_content().length() == 0)
		{
			txtContent.setText(R.string.nothing);
		}else{
			txtContent.setText(room.getRoom_content());
		}
		if(room.getRoom_area() == null || "".equals(room.getRoom_area()))
		{
			txtArea.setText(R.string.nothing);
		}else{
			// Joins the area, a text resource, the maximum member count and a fixed suffix. For
			// example, area "A" with a maximum of 12 gives "A" + resource + "12" + suffix. The
			// capacity is shown only when the area is present.
			txtArea.setText(room.getRoom_area() + mContext.getString(R.string.meeting_allroom_txt) + room.getRoom_max_member() + "人");
		}
		if(room.getRoom_device() == null || "".equals(room.getRoom_device().trim()))
		{
			txtDevice.setText(R.string.nothing);
		}else{
			txtDevice.setText(room.getRoom_device());
		}
		if(room.getRoom_tel() == null || "".equals(room.getRoom_tel()))
		{
			txtTel.setText(R.string.nothing);
		}else{
			txtTel.setText(room.getRoom_tel());
		}
		if(room.getRoom_address() == null || "".equals(room.getRoom_address()))
		{
			txtAddress.setText(R.string.nothing);
		}else{
			// The null/empty check uses the untrimmed address, so an address of only whitespace
			// shows as blank text instead of the placeholder.
			txtAddress.setText(room.getRoom_address().trim());
		}
		// A new listener per bind keeps a recycled row's buttons pointing at the position now
		// shown, not the one the row was inflated for.
		btnReserve.setOnRippleCompleteListener(new RippleCompleteListener(position));
		btnCheck.setOnRippleCompleteListener(new RippleCompleteListener(position));
		
		
		addThumbImage(gridThumb , room.getRoom_file() , position);
		return convertView;
	}
	

	/**
	 * Dispatches on the clicked view's id, so one class serves both buttons. The position is
	 * looked up in the current list at click time.
	 */
	class RippleCompleteListener implements RippleView.OnRippleCompleteListener
	{
		private int position;
		public RippleCompleteListener(int position)
		{
			this.position = position ;
		}
		@Override
		public void onComplete(RippleView rippleView) {
			switch (rippleView.getId()) {
			case R.id.btn_reserve:
				Intent intent = new Intent(mContext , CreateRoomActivity.class);
				MeetingRoom meetingRoom = mRooms.get(position);
				// The booking screen receives the room's name and id under "room_name" and
				// "room_id".
				intent.putExtra("room_name", meetingRoom.getRoom_name());
				intent.putExtra("room_id", meetingRoom.getMeeting_room_id());
				mContext.startActivity(intent);
				break;
			case R.id.btn_check:
				mFragment.checkDetail(position);
				break;

			default:
				break;
			}
		}
		
	}
	
	private void addThumbImage(GridLayout gridThumb , List<MeetingRoom.ImageFile> thumbs ,int position)
	{
	    // Clears first because a recycled row still holds the previous room's thumbnails; with no
	    // images the grid is left empty.
	    gridThumb.removeAllViews();
		if(thumbs == null || thumbs.size() == 0)
		{
			return ;
		}
		// Four images lay out as a 2 by 2 grid. Any other count uses three columns, so five images
		// give rows of three and two.
		if(thumbs.size() == 4)
		{
			gridThumb.setColumnCount(2);
		}else{
			gridThumb.setColumnCount(3);
		}
		int thumbsNum = thumbs.size() ;
        for(int i = 0 ; i < thumbsNum ; i++){
 
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
             
            //Adding ImageView programatically
            RelativeLayout wrapper = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.room_thumb_wrapper, null);
             wrapper.setLayoutParams(layoutParams);
            ImageView thumbImg = (ImageView)wrapper.findViewById(R.id.img_thumb);
            thumbImg.setScaleType(ImageView.ScaleType.CENTER_CROP); 
            gridThumb.addView(wrapper);   
            
            // The image URL is the HttpAddress.GL_ADDRESS prefix followed by the file's path.
            setImageview(thumbImg, HttpAddress.GL_ADDRESS+thumbs.get(i).getFile_path(), position);
        }
	}
	
	 private void setImageview(ImageView img ,String url,int position)
	 {
		 // Loads the image asynchronously with a placeholder drawable, then makes the image
		 // clickable.
		 BaseApplication.getImageLoader().displayImage(url, img, BaseApplication.getImageOptions(R.drawable.ofm_photo_icon));
		 checkOriginalImage(img , position);
	 }
	 private void checkOriginalImage(View view ,int position)
	 {
		 view.setOnClickListener(new ViewOriginalImageListener(position));
	 }
	
	 class ViewOriginalImageListener implements View.OnClickListener
	 {
	    int position;
		 public ViewOriginalImageListener(int position)
		 {
			 this.position = position ;
		 }
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext , GalleryActivity.class);
			// The gallery gets every image of the room, not only the tapped one, as bare file
			// paths without the GL_ADDRESS prefix.
			List<MeetingRoom.ImageFile> images = mRooms.get(position).getRoom_file();
			ArrayList<String> imageList = new ArrayList<String>();
			for (int i = 0; i < images.size(); i++) {
				imageList.add(images.get(i).getFile_path());
			}
			intent.putExtra("img_list", imageList);
	   	    mContext.startActivity(intent);
		}
	 }
}
