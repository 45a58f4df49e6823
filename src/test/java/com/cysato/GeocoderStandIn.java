/*
 * Answers reverse-geocoding lookups in tests with the nearest of six fixed places. PLACES holds
 * triples of name, latitude and longitude. getFromLocation scans those triples and returns one
 * Address whose locality is the nearest place's name and whose coordinates are the ones asked for.
 */
package com.cysato;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Stand-in for the phone's geocoder (Robolectric's answers only what a test hands its own instance): the nearest of the places it knows. */
@Implements(Geocoder.class)
public class GeocoderStandIn {
	private static final String[] PLACES = { "北京市", "39.90", "116.40", "上海市", "31.23", "121.47", "广州市", "23.13", "113.26",
			"深圳市", "22.54", "114.06", "珠海市", "22.27", "113.58", "肇庆市", "23.05", "112.47" };

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		int nearest = 0;
		// Steps by three so i always points at a name. On a tie the earlier place stays, because
		// only a strictly smaller distance replaces it.
		for (int i = 0; i < PLACES.length; i += 3) {
			if (distance(i, latitude, longitude) < distance(nearest, latitude, longitude)) {
				nearest = i;
			}
		}
		Address address = new Address(Locale.CHINA);
		address.setLocality(PLACES[nearest]);
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		List<Address> found = new ArrayList<Address>();
		found.add(address);
		return found;
	}

	private static double distance(int place, double latitude, double longitude) {
		// Plain Euclidean distance in degrees. For (23.0, 113.3), the third triple is about 0.14
		// away and the sixth about 0.83, so the third wins.
		return Math.hypot(Double.parseDouble(PLACES[place + 1]) - latitude, Double.parseDouble(PLACES[place + 2]) - longitude);
	}
}
