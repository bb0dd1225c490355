// Stand-in for the Baidu map SDK's Overlay, the type of MapView.getOverlays(): something the map
// view draws over itself and offers taps to.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {
	abstract void draw(Canvas canvas, MapView mapView);

	/** Answers whether the tap at view pixel (x, y) hit this overlay. */
	abstract boolean tap(MapView mapView, float x, float y);
}
