// Stand-in for the Google Maps SDK's Marker: a marker placed on a GoogleMap, made from the
// MarkerOptions the app passed to addMarker. The app only uses it as a key (marker -> substore).
package com.google.android.gms.maps.model;

public final class Marker {
	private final LatLng position;
	private final String title;

	public Marker(MarkerOptions options) {
		this.position = options.getPosition();
		this.title = options.getTitle();
	}

	public LatLng getPosition() {
		return position;
	}
}
