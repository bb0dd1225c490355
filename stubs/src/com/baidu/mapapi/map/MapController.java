// Stand-in for the Baidu map SDK's MapController: it keeps the centre and zoom level of its
// MapView (the view lays out and draws from them) and whether taps reach the overlays.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mapView;
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;
	boolean clickEnabled;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.refresh();
	}

	/** Moves there at once: the stand-in does not animate. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
		mapView.refresh();
	}

	public void enableClick(boolean enabled) {
		clickEnabled = enabled;
	}

	/** The stand-in has no pinch zoom, so there is nothing to switch. */
	public void setZoomGesturesEnabled(boolean enabled) {
	}
}
