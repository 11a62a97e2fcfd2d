/*
 * Shows the check-in result, which is the time passed in the "checkin_time" extra and the member
 * name, with a back button that finishes the activity. On creation it also empties the check-in
 * photo folder on external storage when that storage is mounted.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.pelrovio.projectk.gl.GlobalVar;

import com.selnetor.meeting.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class CheckInStepThree extends Activity {

    @ViewInject(R.id.title_left)
    private ImageButton mImgBack;
    @ViewInject(R.id.check_in_step_three_membername)
    private TextView mTxtMembername;
    @ViewInject(R.id.check_in_step_three_check_time)
    private TextView mTxtCheckTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_in_step_three_layout);
        ViewUtils.inject(this);
        initVariable();
        initListener();
        clearCheckInImage();
    }


    //删除照片
    private void clearCheckInImage() {

        // Without mounted storage nothing is deleted and earlier photos stay in the folder.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            SDCardUtils.delAllFile(SDCardUtils.getCheckInFolderPath());
        }
    }

    @SuppressLint("NewApi")
    private void initVariable() {
        Bundle extras = getIntent().getExtras();
        // If the extra is missing, both texts keep their layout values.
        if(extras!=null && extras.getString("checkin_time",null)!=null){
            mTxtCheckTime.setText(extras.getString("checkin_time")+"");
            mTxtMembername.setText(GlobalVar.UserInfo.member_name+"");
        }
    }

    private void initListener() {
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
