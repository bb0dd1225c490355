// Stand-in for the Baidu map SDK's MKAddrInfo: the answer to a reverse geocode, the address found
// for a point and that point.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKAddrInfo {
	public String strAddr;
	public GeoPoint geoPt;
}
