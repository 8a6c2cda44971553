// Stand-in for the map SDK's MKLocationManager: relays the host's GPS fixes.
package com.baidu.mapapi;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import java.util.HashMap;
import java.util.Map;

public class MKLocationManager {
	private final LocationManager lm;
	private final Map<LocationListener, android.location.LocationListener> map = new HashMap<>();

	MKLocationManager(Context c) {
		lm = c == null ? null : (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
	}

	public void requestLocationUpdates(LocationListener l) {
		if (lm == null || l == null) return;
		removeUpdates(l);
		android.location.LocationListener a = l::onLocationChanged;
		try {
			// Only GPS is asked, relaying every fix (0 ms, 0 m); the SDK's manager also locates by
			// network.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, a, Looper.getMainLooper());
			map.put(l, a);
		} catch (SecurityException | IllegalArgumentException e) {
			// no permission or no GPS: no fixes
		}
	}

	public void removeUpdates(LocationListener l) {
		android.location.LocationListener a = map.remove(l);
		if (a != null) lm.removeUpdates(a);
	}
}
