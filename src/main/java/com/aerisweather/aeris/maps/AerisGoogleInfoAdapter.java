/*
 * Routes Google Maps info-window requests and presses to registered marker windows, where a window
 * claims a marker when its getData returns non-null. getInfoWindow builds the view from claiming
 * windows, and infoAdapterClicked forwards presses to them; until addAdapter runs, the list is
 * null and both do nothing.
 */
package com.aerisweather.aeris.maps;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class AerisGoogleInfoAdapter implements GoogleMap.InfoWindowAdapter {

	/**
	 * The list is created lazily on the first add.
	 */
	public void addAdapter(AerisMarkerWindow aerisAdapter) {
		if (aerisAdapters == null)
			aerisAdapters = new ArrayList<AerisMarkerWindow>();
		aerisAdapters.add(aerisAdapter);
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null leaves the Maps library to use getInfoWindow alone.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		if (aerisAdapters == null)
			return null;
		View current = null;
		// When several adapters claim the marker, each fills its own view, but only the last one's
		// view is returned.
		for (AerisMarkerWindow aerisAdapter : aerisAdapters) {
			if (aerisAdapter.getData(marker) != null) {
				current = aerisAdapter.getView();
				aerisAdapter.fillView(current, marker);
			}
		}
		return current;
	}

	/**
	 * Unlike getInfoWindow, every matching adapter receives the press.
	 */
	public void infoAdapterClicked(Marker marker) {
		if (aerisAdapters == null)
			return;
		for (AerisMarkerWindow aerisAdapter : aerisAdapters) {
			if (aerisAdapter.getData(marker) != null) {
				aerisAdapter.onInfoWindowPressed(marker);
			}
		}
	}

	public void removeAdapter(AerisMarkerWindow aerisAdapter) {
		if (aerisAdapters == null)
			return;
		aerisAdapters.remove(aerisAdapter);
	}

	/**
	 * Stays null until the first addAdapter call.
	 */
	private List<AerisMarkerWindow> aerisAdapters;
}
