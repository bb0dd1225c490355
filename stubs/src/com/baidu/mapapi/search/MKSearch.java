// Stand-in for the Baidu map SDK's MKSearch. It hands searches on to Android's Geocoder: a reverse
// geocode by getFromLocation; a POI search in a city by getFromLocationName(String, int) (a key
// found only without the city's name answers as the SDK's city list: error 0, no places), near a
// point by getFromLocationName over the box around the circle, keeping the places within the
// radius. A driving route is the straight line between its two points (a route planner would
// outgrow its callers). The geocoder is asked at once; the answer reaches the listener on the main
// thread after the call has returned.
package com.baidu.mapapi.search;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MKSearch {
	/** The error given to the listener when nothing was found. */
	private static final int ERROR_NOT_FOUND = 100;
	/** The type of result a POI search gives: a list of places. */
	private static final int TYPE_POI_LIST = 0;
	/** The type of result a POI search gives when the key is found only in other cities. */
	private static final int TYPE_CITY_LIST = 7;
	private static final double METRES_PER_DEGREE = 111320;

	private static int poiPageCapacity = 10;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Geocoder geocoder;
	private MKSearchListener listener;
	private int poiPage;

	public void init(BMapManager manager, MKSearchListener listener) {
		this.geocoder = new Geocoder(manager.getContext());
		this.listener = listener;
	}

	public static void setPoiPageCapacity(int capacity) {
		poiPageCapacity = capacity;
	}

	/** The page (from 0) of results the next POI searches answer with. */
	public void goToPoiPage(int page) {
		poiPage = page;
	}

	/** A straight line follows no policy. */
	public void setDrivingPolicy(int policy) {
	}

	public void reverseGeocode(final GeoPoint point) {
		MKAddrInfo info = null;
		try {
			List<Address> found = geocoder.getFromLocation(point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6, 1);
			if (found != null && !found.isEmpty()) {
				info = new MKAddrInfo();
				info.strAddr = found.get(0).getAddressLine(0);
				info.geoPt = point;
			}
		} catch (IOException e) {
			// Nothing found.
		}
		final MKAddrInfo result = info;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetAddrResult(result, result == null ? ERROR_NOT_FOUND : 0);
			}
		});
	}

	public void poiSearchInCity(String city, String key) {
		List<Address> found = null;
		List<Address> elsewhere = null;
		try {
			found = geocoder.getFromLocationName(city + " " + key, poiPageCapacity * (poiPage + 1));
			if (found == null || found.isEmpty()) {
				elsewhere = geocoder.getFromLocationName(key, 1);
			}
		} catch (IOException e) {
			// Nothing found.
		}
		if (elsewhere != null && !elsewhere.isEmpty()) {
			// As the SDK does for a key found only in other cities: a city list, without places.
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onGetPoiResult(new MKPoiResult(null), TYPE_CITY_LIST, 0);
				}
			});
			return;
		}
		answerPois(found, null, 0);
	}

	public void poiSearchNearBy(String key, GeoPoint center, int radius) {
		double lat = center.getLatitudeE6() / 1e6;
		double lon = center.getLongitudeE6() / 1e6;
		double dLat = radius / METRES_PER_DEGREE;
		double dLon = dLat / Math.cos(Math.toRadians(lat));
		List<Address> found = null;
		try {
			found = geocoder.getFromLocationName(key, poiPageCapacity * (poiPage + 1), lat - dLat, lon - dLon, lat + dLat, lon + dLon);
		} catch (IOException e) {
			// Nothing found.
		}
		answerPois(found, center, radius);
	}

	/** Keeps this page of the places found (near a centre: those within the radius) and answers. */
	private void answerPois(List<Address> found, GeoPoint center, int radius) {
		final ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
		if (found != null) {
			for (Address address : found) {
				MKPoiInfo info = new MKPoiInfo();
				info.name = address.getFeatureName();
				info.address = address.getAddressLine(0);
				if (address.hasLatitude() && address.hasLongitude()) {
					info.pt = new GeoPoint((int) Math.round(address.getLatitude() * 1e6), (int) Math.round(address.getLongitude() * 1e6));
				}
				if (center == null || info.pt != null && distance(center, info.pt) <= radius) {
					pois.add(info);
				}
			}
		}
		final List<MKPoiInfo> page = pois.subList(Math.min(poiPage * poiPageCapacity, pois.size()), pois.size());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (page.isEmpty()) {
					listener.onGetPoiResult(null, TYPE_POI_LIST, ERROR_NOT_FOUND);
				} else {
					listener.onGetPoiResult(new MKPoiResult(new ArrayList<MKPoiInfo>(page)), TYPE_POI_LIST, 0);
				}
			}
		});
	}

	public void drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		MKDrivingRouteResult route = null;
		// Without both points there is no route to find.
		if (start.pt != null && end.pt != null) {
			MKRoute line = new MKRoute(Math.round(distance(start.pt, end.pt)));
			route = new MKDrivingRouteResult(Collections.singletonList(new MKRoutePlan(Collections.singletonList(line))));
		}
		final MKDrivingRouteResult result = route;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetDrivingRouteResult(result, result == null ? ERROR_NOT_FOUND : 0);
			}
		});
	}

	/** The distance in metres between two points. */
	private static float distance(GeoPoint a, GeoPoint b) {
		float[] metres = new float[1];
		Location.distanceBetween(a.getLatitudeE6() / 1e6, a.getLongitudeE6() / 1e6, b.getLatitudeE6() / 1e6, b.getLongitudeE6() / 1e6, metres);
		return metres[0];
	}
}
