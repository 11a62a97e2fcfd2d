// Stand-in for the Baidu location SDK's BDLocationListener (not served by any registry; the old
// form that still declares onReceivePoi): receives the fixes LocationClient delivers.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
