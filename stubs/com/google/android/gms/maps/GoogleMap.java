// Stand-in for the Google Maps SDK's GoogleMap: draws no map; it keeps the markers the app adds,
// the camera target and zoom, and the marker-click and map-click listeners the app sets.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng cameraTarget;
	private float cameraZoom;
	private OnMarkerClickListener onMarkerClickListener;
	private OnMapClickListener onMapClickListener;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	public void animateCamera(CameraUpdate update) {
		cameraTarget = update.target;
		cameraZoom = update.zoom;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public LatLng getCameraTarget() {
		return cameraTarget;
	}

	/** A finger's tap at the point: a marker there gets it first, otherwise the map. */
	public void tap(LatLng point) {
		for (Marker marker : markers) {
			if (marker.getPosition().equals(point) && onMarkerClickListener != null
					&& onMarkerClickListener.onMarkerClick(marker))
				return;
		}
		// Unlike the SDK, a marker whose listener returns false passes the tap on to the map.
		if (onMapClickListener != null)
			onMapClickListener.onMapClick(point);
	}
}
