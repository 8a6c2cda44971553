// Stand-in for the map SDK's MapActivity: a plain Activity.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	public boolean initMapActivity(BMapManager m) { return true; }

	protected abstract boolean isRouteDisplayed();
}
