/*
 * A place record whose empty constructor leaves every field at its default. The MKPoiInfo
 * constructor keeps the search result and copies its name, address and E6 coordinates. It also
 * stamps createTime with the current wall-clock time.
 */
package com.zenmenex.mobile.ui.map;

import com.baidu.mapapi.search.MKPoiInfo;

/**
 * A place the user can pick, stored as JSON with Gson (recent places in location.josn, search
 * results passed between the map screens). latitude and longitude are in microdegrees.
 */
public class MapLocation {
	public String name;
	public String address;
	public double latitude;
	public double longitude;
	private long createTime;
	private MKPoiInfo info;

	public MapLocation() {
	}

	public MapLocation(MKPoiInfo info) {
		this.info = info;
		this.name = info.name;
		this.address = info.address;
		this.latitude = info.pt.getLatitudeE6();
		this.longitude = info.pt.getLongitudeE6();
		this.createTime = System.currentTimeMillis();
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public MKPoiInfo getInfo() {
		return info;
	}
}
