/*
 * Shows one draggable floating button in a system-alert window and uses it to close a group of
 * activities. createFloatView registers the calling activity in a shared list and either shows the
 * existing button again or creates it. A quick tap on the button finishes the activity that
 * created it and every registered one, while dragging moves the window. removeHomeBt unregisters
 * the newest activity, and the singleton from getInstant keeps the list and button shared.
 */
package cn.com.pelrovio.projectk.pubv.floatview;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import cn.com.pelrovio.projectk.gl.GlobalVar;

import com.selnetor.meeting.R;

import java.util.ArrayList;
import java.util.List;

public class FloatViewUtil {

	private static FloatViewUtil instant = null;
	WindowManager mWindowManager;
	WindowManager.LayoutParams wmParams;
	Button bt;
	private long actionD_time;
	private int actionD_x;
	private int actionD_y;
	
	
	/**
	 * Registered activities in call order; the contains check keeps each activity in the list at
	 * most once.
	 */
	List<Activity> ActsNeedtoFinish = new ArrayList<Activity>();

	public FloatViewUtil() {
		super();
	}

	public static FloatViewUtil getInstant() {
		if (instant == null)
			instant = new FloatViewUtil();
		return instant;
	}

	public void createFloatView(final Activity act) {
		final int screenHeight = GlobalVar.getSCREEN(act)[1];

		if (ActsNeedtoFinish.size() == 0) {
			ActsNeedtoFinish.add(act);
		}
		if (!ActsNeedtoFinish.contains(act)) {
			ActsNeedtoFinish.add(act);
		}

		// The button is reused only while it is still attached; after removeHomeBt detaches it, bt
		// is non-null but has no parent, so a new button and window are built.
		if (bt != null && bt.getParent() != null) {
			bt.setVisibility(View.VISIBLE);
			return;
		} else {
			wmParams = new WindowManager.LayoutParams();
			mWindowManager = (WindowManager) act.getApplication()
					.getSystemService(act.getApplication().WINDOW_SERVICE);
			// 设置window type
			wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			// 设置图片格式，效果为背景透明
			wmParams.format = PixelFormat.RGBA_8888;
			// 设置Window flag
			wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			wmParams.gravity = Gravity.LEFT | Gravity.BOTTOM; // 调整悬浮窗口至左下角

			// 设置悬浮窗口长宽数据
			wmParams.width = (int) act.getResources().getDimension(
					R.dimen.upload_micro_chat_photo_width);
			wmParams.height = (int) act.getResources().getDimension(
					R.dimen.upload_micro_chat_photo_width);
			// 显示myFloatView图像
			bt = new Button(act);
			mWindowManager.addView(bt, wmParams);

			bt.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {

						actionD_time = System.currentTimeMillis();
						actionD_x = (int) event.getX();
						actionD_y = (int) event.getY();

					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// A tap is a release under 200 ms after the press and under 500 px from
						// the press point; anything else counts as a drag.
						if (System.currentTimeMillis() - actionD_time < 200
								&& Math.hypot(event.getX() - actionD_x,
										event.getY() - actionD_y) < 500) {

							act.finish();

							for (Activity act_item : ActsNeedtoFinish) {
								act_item.finish();

							}
						}

					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						wmParams.x = (int) ((event.getRawX()) - actionD_x);
						// With bottom gravity, y counts up from the screen bottom, so screenHeight
						// minus rawY, less half the button height, centres the button vertically
						// on the finger.
						wmParams.y = (int) (screenHeight - event.getRawY() - bt
								.getHeight() / 2);
						mWindowManager.updateViewLayout(bt, wmParams);
					}
					return false;
				}
			});

		}

	}

	/**
	 * Needs at least one registered activity; it drops the most recent one and detaches the button
	 * once none remains.
	 */
	public void removeHomeBt() {
		ActsNeedtoFinish.remove(ActsNeedtoFinish.size() - 1);
		if (ActsNeedtoFinish.size() == 0) {
			mWindowManager.removeView(bt);
		}
	}

	public void setVisible(int Visible) {
		if(bt!=null)
		bt.setVisibility(Visible);
	}
}
