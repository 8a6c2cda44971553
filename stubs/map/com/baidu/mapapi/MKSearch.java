// Stand-in for the map SDK's MKSearch: keeps its listener, performs no search.
package com.baidu.mapapi;

public class MKSearch {
	private BMapManager mgr;
	private MKSearchListener listener;

	public boolean init(BMapManager m, MKSearchListener l) {
		mgr = m;
		listener = l;
		return true;
	}
}
