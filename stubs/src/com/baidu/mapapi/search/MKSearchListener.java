// Stand-in for the Baidu map SDK's MKSearchListener: MKSearch answers through it on the main
// thread. An error of 0 means found (a POI result's places may be null: found only in other
// cities); any other value means nothing was found (the result is null).
package com.baidu.mapapi.search;

public interface MKSearchListener {
	void onGetAddrResult(MKAddrInfo result, int error);

	void onGetPoiResult(MKPoiResult result, int type, int error);

	void onGetDrivingRouteResult(MKDrivingRouteResult result, int error);
}
