// Stand-in for the map SDK's CoordinateConvert: real WGS-84 -> GCJ-02 -> BD-09 conversion.
package com.baidu.mapapi;

import android.os.Bundle;

public class CoordinateConvert {
	private static final double A = 6378245.0, EE = 0.00669342162296594323, PI = Math.PI, XPI = PI * 3000.0 / 180.0;

	public static Bundle fromWgs84ToBaidu(GeoPoint g) {
		double lat = g.getLatitudeE6() / 1e6, lon = g.getLongitudeE6() / 1e6;
		// WGS-84 -> GCJ-02
		double x = lon - 105.0, y = lat - 35.0;
		double dLat = tLat(x, y), dLon = tLon(x, y);
		double rad = lat / 180.0 * PI, m = Math.sin(rad);
		m = 1 - EE * m * m;
		double sm = Math.sqrt(m);
		dLat = dLat * 180.0 / ((A * (1 - EE)) / (m * sm) * PI);
		dLon = dLon * 180.0 / (A / sm * Math.cos(rad) * PI);
		x = lon + dLon;
		y = lat + dLat;
		// GCJ-02 -> BD-09
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * XPI);
		double t = Math.atan2(y, x) + 0.000003 * Math.cos(x * XPI);
		Bundle b = new Bundle();
		b.putInt("x", (int) Math.round((z * Math.cos(t) + 0.0065) * 1e6));
		b.putInt("y", (int) Math.round((z * Math.sin(t) + 0.006) * 1e6));
		return b;
	}

	public static GeoPoint bundleDecode(Bundle b) {
		return new GeoPoint(b.getInt("y"), b.getInt("x"));
	}

	private static double tLat(double x, double y) {
		double r = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		r += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		r += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
		r += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
		return r;
	}

	private static double tLon(double x, double y) {
		double r = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		r += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		r += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
		r += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
		return r;
	}
}
