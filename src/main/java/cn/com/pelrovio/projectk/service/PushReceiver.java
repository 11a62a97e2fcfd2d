/*
 * Passes the notification extra of each received broadcast to a callback fixed at construction,
 * and skips broadcasts that lack the extra.
 */
package cn.com.pelrovio.projectk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.pelrovio.projectk.domain.PushNotification;

/** Receives "cn.com.pelrovio.projectk.service.PushReceiver" (extra "notification") and hands the push to its callback. */
public class PushReceiver extends BroadcastReceiver {
	public interface ReceiveCallBack {
		void onReceiverCallBackListener(PushNotification notification);
	}

	/**
	 * This is final and cannot be replaced, so a null callback turns every broadcast into a no-op.
	 */
	private final ReceiveCallBack callBack;

	public PushReceiver(ReceiveCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		PushNotification n = (PushNotification) intent.getSerializableExtra("notification");
		// A missing extra is filtered out here, so the callback never receives null, but an extra
		// of the wrong type still throws ClassCastException at the cast above.
		if (n != null && callBack != null) {
			callBack.onReceiverCallBackListener(n);
		}
	}
}
