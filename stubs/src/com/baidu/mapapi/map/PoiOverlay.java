// Stand-in for the Baidu map SDK's PoiOverlay: one item per search result (MKPoiInfo), at its
// point, in the order of the data, so onTap(index) indexes that data.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKPoiInfo;

import java.util.ArrayList;

public class PoiOverlay extends ItemizedOverlay<OverlayItem> {

	public PoiOverlay(Activity activity, MapView mapView) {
		super(activity.getResources().getDrawable(android.R.drawable.star_on), mapView);
	}

	public void setData(ArrayList<MKPoiInfo> data) {
		items.clear();
		for (MKPoiInfo info : data) {
			items.add(new OverlayItem(info.pt, info.name, info.address));
		}
	}
}
