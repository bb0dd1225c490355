// Stand-in for the Baidu location SDK's BDLocationListener: LocationClient hands each fix to
// onReceiveLocation on the main thread. The client makes no POI requests, so onReceivePoi is not
// called.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
