// Stand-in for the Baidu location SDK's LocationClient (not served by any registry): a device
// stand-in that takes the position from Android's LocationManager (the newest last known fix of
// an enabled provider, else one single update, network preferred), adds the address from
// Geocoder (the coordinates when none is found) and hands a BDLocation to every registered
// listener on the main thread as a network fix (type 161, what the callers take), 62 when no
// provider is enabled.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private final Context context;
	private final LocationManager manager;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private boolean started;
	private LocationListener pending;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
		this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
		if (pending != null) {
			manager.removeUpdates(pending);
			pending = null;
		}
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks for one fix; returns 0 when asked, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) return 1;
		try {
			Location best = null;
			for (String p : manager.getProviders(true)) {
				Location l = manager.getLastKnownLocation(p);
				if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
			}
			if (best != null) {
				deliver(best);
				return 0;
			}
			String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
					? LocationManager.NETWORK_PROVIDER
					: manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
			if (provider == null) {
				dispatch(new BDLocation(BDLocation.TypeCriteriaException, null, null));
				return 0;
			}
			if (pending != null) return 0;
			pending = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					pending = null;
					deliver(location);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			};
			manager.requestSingleUpdate(provider, pending, Looper.getMainLooper());
		} catch (SecurityException e) {
			dispatch(new BDLocation(BDLocation.TypeCriteriaException, null, null));
		}
		return 0;
	}

	private void deliver(final Location location) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String addr = null;
				try {
					if (Geocoder.isPresent()) {
						List<Address> list = new Geocoder(context, Locale.getDefault())
								.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
						if (list != null && !list.isEmpty()) {
							Address a = list.get(0);
							StringBuilder sb = new StringBuilder();
							for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) sb.append(a.getAddressLine(i));
							addr = sb.length() > 0 ? sb.toString() : null;
						}
					}
				} catch (Exception e) {
					// no address service: the coordinates stand for the address
				}
				if (addr == null) {
					addr = String.format(Locale.US, "%.6f, %.6f", location.getLatitude(), location.getLongitude());
				}
				dispatch(new BDLocation(BDLocation.TypeNetWorkLocation, location, addr));
			}
		}).start();
	}

	private void dispatch(final BDLocation location) {
		main.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener l : listeners) l.onReceiveLocation(location);
			}
		});
	}
}
