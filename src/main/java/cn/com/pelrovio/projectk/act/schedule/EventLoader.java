package cn.com.pelrovio.projectk.act.schedule;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.pelrovio.projectk.BaseApplication;

import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads the stored events of a Julian-day range on a worker thread and hands them over on the
 * UI thread.
 */
public class EventLoader {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ExecutorService mExecutor;

	public EventLoader(Context context) {
	}

	public void startBackgroundThread() {
		if (mExecutor == null)
			mExecutor = Executors.newSingleThreadExecutor();
	}

	public void stopBackgroundThread() {
		if (mExecutor != null)
			mExecutor.shutdownNow();
		mExecutor = null;
	}

	/** Fills events with those touching [startDay, startDay + numDays) and then runs onLoaded. */
	public void loadEventsInBackground(final int numDays, final ArrayList<Event> events, final int startDay, final Runnable onLoaded) {
		if (mExecutor == null)
			return;
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final List<Event> found = new ArrayList<Event>();
				try {
					for (Event e : DbHelper.findAllEvent(BaseApplication.getInstance().mSchedulUtils)) {
						if (e.startDay < startDay + numDays && e.endDay >= startDay)
							found.add(e);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						events.clear();
						events.addAll(found);
						onLoaded.run();
					}
				});
			}
		});
	}
}
