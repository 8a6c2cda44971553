// Stand-in for the map SDK's MapController: moves the MapView at once, no animation.
package com.baidu.mapapi;

public class MapController {
	private final MapView mv;

	MapController(MapView v) { mv = v; }

	public void setZoom(int z) { mv.setZoom(z); }

	public void animateTo(GeoPoint p) { mv.setCenter(p); }

	public void setCenter(GeoPoint p) { mv.setCenter(p); }
}
