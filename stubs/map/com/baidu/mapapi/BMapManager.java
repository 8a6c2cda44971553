// Stand-in for the map SDK's BMapManager: refuses every key (permission error 300).
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final Context ctx;
	private MKLocationManager loc;

	public BMapManager(Context c) { ctx = c; }

	public boolean init(String key, MKGeneralListener l) {
		if (l != null) l.onGetPermissionState(300);
		return false;
	}

	/**
	 * Does nothing but report success, whereas the SDK starts its map engine here.
	 */
	public boolean start() { return true; }

	public boolean stop() { return true; }

	public void destroy() {}

	public synchronized MKLocationManager getLocationManager() {
		if (loc == null) loc = new MKLocationManager(ctx);
		return loc;
	}
}
