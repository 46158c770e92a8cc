// Stand-in for the Google Maps SDK's LatLng: a latitude/longitude pair (degrees). Serializable so
// objects holding one can be saved; equal when both coordinates are equal.
package com.google.android.gms.maps.model;

import java.io.Serializable;

public final class LatLng implements Serializable {
	private static final long serialVersionUID = 1L;

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		// Unlike the SDK, neither clamps latitude nor wraps longitude.
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LatLng))
			return false;
		LatLng other = (LatLng) o;
		return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
	}

	@Override
	public int hashCode() {
		return 31 * Double.valueOf(latitude).hashCode() + Double.valueOf(longitude).hashCode();
	}
}
