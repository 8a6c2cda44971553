// Stand-in for the map SDK's MyLocationOverlay: the host's last GPS fix, drawn as a blue dot.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay {
	private final LocationManager lm;
	private final MapView mv;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private volatile boolean on;

	public MyLocationOverlay(Context c, MapView mapView) {
		lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		mv = mapView;
		paint.setColor(0xFF1E6FE0);
	}

	public boolean enableMyLocation() { on = true; mv.postInvalidate(); return true; }

	public void disableMyLocation() { on = false; mv.postInvalidate(); }

	/**
	 * No compass exists here: this returns true and does nothing, while the SDK overlay turns on a
	 * drawn compass.
	 */
	public boolean enableCompass() { return true; }

	public void disableCompass() {}

	public GeoPoint getMyLocation() {
		Location l = null;
		try {
			if (lm != null) l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (SecurityException | IllegalArgumentException e) {
			// no permission: no fix
		}
		return l == null ? null
				: new GeoPoint((int) Math.round(l.getLatitude() * 1e6), (int) Math.round(l.getLongitude() * 1e6));
	}

	@Override
	public void draw(Canvas c, MapView v, boolean shadow) {
		if (shadow || !on) return;
		GeoPoint g = getMyLocation();
		if (g == null) return;
		Point p = v.getProjection().toPixels(g, null);
		c.drawCircle(p.x, p.y, 8, paint);
	}
}
