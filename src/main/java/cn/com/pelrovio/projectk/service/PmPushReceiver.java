/*
 * Forwards the notification extra of each received broadcast to a callback that is set after
 * construction; while no callback is set, broadcasts are ignored.
 */
package cn.com.pelrovio.projectk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.pelrovio.projectk.domain.PmNotification;

/** Receives "cn.com.pelrovio.projectk.service.PmPushReceiver" (extra "pm_notification") and hands the message to its callback. */
public class PmPushReceiver extends BroadcastReceiver {
	public interface ReceiveCallBack {
		void onReceiveCallBack(PmNotification notification);
	}

	/**
	 * This is null until setReceiveCallBack is called.
	 */
	private ReceiveCallBack callBack;

	public void setReceiveCallBack(ReceiveCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (callBack != null) {
			// The extra is cast without a check, so a missing extra reaches the callback as null,
			// and an extra of another Serializable type throws ClassCastException.
			callBack.onReceiveCallBack((PmNotification) intent.getSerializableExtra("pm_notification"));
		}
	}
}
