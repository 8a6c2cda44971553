// Stand-in for the map SDK's GeoPoint: latitude/longitude in microdegrees.
package com.baidu.mapapi;

public class GeoPoint {
	private final int lat, lon;

	public GeoPoint(int latitudeE6, int longitudeE6) { lat = latitudeE6; lon = longitudeE6; }

	public int getLatitudeE6() { return lat; }

	public int getLongitudeE6() { return lon; }

	@Override
	public String toString() { return "GeoPoint(" + lat + "," + lon + ")"; }
}
