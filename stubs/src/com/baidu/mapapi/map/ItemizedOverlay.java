// Stand-in for the Baidu map SDK's ItemizedOverlay: a list of items, each drawn as its marker
// with the marker's bottom centre on the item's point. A tap on a marker reaches onTap(index).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public void addItem(List<Item> items) {
		this.items.addAll(items);
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	/** Called with the index of the tapped item. */
	protected boolean onTap(int index) {
		return false;
	}

	private Drawable marker(Item item) {
		return item.getMarker() != null ? item.getMarker() : defaultMarker;
	}

	/** The marker's rectangle; a marker without a size of its own gets a finger-sized one. */
	private Rect bounds(Item item, MapView mapView) {
		Drawable marker = marker(item);
		int min = 2 * ViewConfiguration.get(mapView.getContext()).getScaledTouchSlop();
		int w = marker != null && marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : min;
		int h = marker != null && marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : min;
		Point p = mapView.toPixels(item.getPoint());
		return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (Item item : items) {
			Drawable marker = marker(item);
			if (marker != null) {
				marker.setBounds(bounds(item, mapView));
				marker.draw(canvas);
			}
		}
	}

	@Override
	boolean tap(MapView mapView, float x, float y) {
		// The last item is drawn on top, so it is hit first.
		for (int i = items.size() - 1; i >= 0; i--) {
			if (bounds(items.get(i), mapView).contains((int) x, (int) y)) {
				onTap(i);
				return true;
			}
		}
		return false;
	}
}
