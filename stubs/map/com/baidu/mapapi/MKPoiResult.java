// Stand-in for the map SDK's MKPoiResult.
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKPoiResult {
	private final ArrayList<MKPoiInfo> pois = new ArrayList<>();

	public int getCurrentNumPois() { return pois.size(); }

	public ArrayList<MKPoiInfo> getAllPoi() { return pois; }
}
