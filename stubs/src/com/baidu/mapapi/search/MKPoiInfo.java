// Stand-in for the Baidu map SDK's MKPoiInfo: one place found by a POI search (pt is null when
// the geocoder gave no coordinates).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {
	public String name;
	public String address;
	public GeoPoint pt;
}
