/*
 * Robolectric shadow of Android's Geocoder that answers from the static places list. That list is
 * shared by every Geocoder instance, and by every test until something clears it. Reverse lookups
 * sort a copy of the list by distance from the point. Name lookups keep list order and filter by
 * box and words. Both stop at maxResults.
 */
package com.zenmenex.mobile.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Host part: the device's geocoding service. A run puts its places in {@link #places}; a reverse
 * geocode gives the nearest ones, a name search those whose name or address holds every word
 * (a place without coordinates lies in every box).
 */
@Implements(Geocoder.class)
public class HostGeocoder {
	/**
	 * Nothing here clears it, so a test that needs only its own places must clear it first.
	 */
	public static final List<Address> places = new ArrayList<Address>();

	/**
	 * Builds the place and also adds it, so it can be found as soon as this returns.
	 */
	public static Address place(String name, String address, double latitude, double longitude) {
		Address place = new Address(Locale.CHINA);
		place.setFeatureName(name);
		place.setAddressLine(0, address);
		place.setLatitude(latitude);
		place.setLongitude(longitude);
		places.add(place);
		return place;
	}

	@Implementation
	protected static boolean isPresent() {
		// Always true, so code that checks isPresent first goes on to geocode under tests.
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(final double latitude, final double longitude, int maxResults) {
		// Sorts a copy, so places stays in insertion order. Every place needs coordinates here,
		// since Address.getLatitude throws IllegalStateException for one without.
		List<Address> found = new ArrayList<Address>(places);
		Collections.sort(found, new Comparator<Address>() {
			@Override
			public int compare(Address a, Address b) {
				// Squared distance in plain degrees, with no scaling of longitude. From (0, 0), a
				// place at (0.1, 0.3) scores 0.1 and one at (0.3, 0) scores 0.09, so the second
				// comes first.
				return Double.compare(squared(a, latitude, longitude), squared(b, latitude, longitude));
			}
		});
		return found.subList(0, Math.min(maxResults, found.size()));
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults) {
		return getFromLocationName(name, maxResults, -90, -180, 90, 180);
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults, double south, double west,
			double north, double east) {
		List<Address> found = new ArrayList<Address>();
		for (Address place : places) {
			// A missing feature name or address line appears here as the text null.
			String text = place.getFeatureName() + " " + place.getAddressLine(0);
			// && binds tighter than ||, so a place without latitude always passes, and the four
			// bounds apply only to a place with coordinates.
			boolean all = !place.hasLatitude() || place.getLatitude() >= south && place.getLatitude() <= north
					&& place.getLongitude() >= west && place.getLongitude() <= east;
			// The name is trimmed and split on whitespace. contains is case-sensitive and ignores
			// word order. An empty name yields one empty word, which every text contains.
			for (String word : name.trim().split("\\s+")) {
				all &= text.contains(word);
			}
			if (all && found.size() < maxResults) {
				found.add(place);
			}
		}
		return found;
	}

	private static double squared(Address a, double latitude, double longitude) {
		double dLat = a.getLatitude() - latitude;
		double dLon = a.getLongitude() - longitude;
		return dLat * dLat + dLon * dLon;
	}
}
