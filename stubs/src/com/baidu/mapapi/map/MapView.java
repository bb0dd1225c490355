// Stand-in for the Baidu map SDK's MapView. It is a renderer, so here it is a plain ViewGroup that
// draws no map tiles: it keeps the centre and zoom (through its MapController), the overlays (their
// markers drawn over the view) and child views anchored at map points by MapView.LayoutParams.
// Points become pixels by a flat projection around the centre (256 * 2^zoom pixels per 360
// degrees). A drag pans the centre; a tap on a marker reaches its overlay when clicks are enabled.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private float lastX;
	private float lastY;
	private boolean dragging;

	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return controller.center;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** Lays the children out and draws the overlays again from the current centre and zoom. */
	public void refresh() {
		requestLayout();
		invalidate();
	}

	/** The stand-in shows no zoom controls. */
	public void setBuiltInZoomControls(boolean on) {
	}

	/** The stand-in has no zoom gestures. */
	public void setDoubleClickZooming(boolean on) {
	}

	/** The stand-in has no traffic layer. */
	public void setTraffic(boolean on) {
	}

	/** Nothing renders in the background, so there is nothing to pause or resume. */
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
		removeAllViews();
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putIntArray("mapview_center", new int[] { controller.center.getLatitudeE6(), controller.center.getLongitudeE6() });
		outState.putInt("mapview_zoom", controller.zoom);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		int[] center = savedInstanceState.getIntArray("mapview_center");
		controller.zoom = savedInstanceState.getInt("mapview_zoom");
		controller.setCenter(new GeoPoint(center[0], center[1]));
	}

	private double pixelsPerDegree() {
		return 256 * Math.pow(2, controller.zoom) / 360;
	}

	/** The view pixel of a map point. */
	Point toPixels(GeoPoint point) {
		double scale = pixelsPerDegree() / 1e6;
		GeoPoint c = controller.center;
		return new Point((int) Math.round(getWidth() / 2 + (point.getLongitudeE6() - c.getLongitudeE6()) * scale),
				(int) Math.round(getHeight() / 2 - (point.getLatitudeE6() - c.getLatitudeE6()) * scale));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/** Each child's bottom centre sits on its point, like the tip of a marker. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			Point p = toPixels(((LayoutParams) child.getLayoutParams()).point);
			int w = child.getMeasuredWidth();
			child.layout(p.x - w / 2, p.y - child.getMeasuredHeight(), p.x - w / 2 + w, p.y);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - lastX;
			float dy = event.getY() - lastY;
			if (dragging || Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				// The map follows the finger: dragging right or down shows what lies west or north.
				dragging = true;
				double degrees = 1e6 / pixelsPerDegree();
				GeoPoint c = controller.center;
				controller.setCenter(new GeoPoint((int) Math.round(c.getLatitudeE6() + dy * degrees),
						(int) Math.round(c.getLongitudeE6() - dx * degrees)));
				lastX = event.getX();
				lastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging && controller.clickEnabled) {
				// The overlay drawn last is on top, so it is offered the tap first.
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).tap(this, event.getX(), event.getY())) {
						break;
					}
				}
			}
			break;
		}
		return true;
	}

	/** Places a child view with its bottom centre on a map point. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public GeoPoint point;

		/** alignment is not used: every child is placed by its bottom centre. */
		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
		}
	}
}
