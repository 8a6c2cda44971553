// Stand-in for the map SDK's OverlayItem.
package com.baidu.mapapi;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	private final GeoPoint mPoint;
	private final String mTitle, mSnippet;
	private Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() { return mPoint; }

	public String getTitle() { return mTitle; }

	public String getSnippet() { return mSnippet; }

	public void setMarker(Drawable d) { mMarker = d; }

	/**
	 * The state bits are ignored here; the SDK's item also applies them to the marker's drawable
	 * state.
	 */
	public Drawable getMarker(int stateBitset) { return mMarker; }
}
