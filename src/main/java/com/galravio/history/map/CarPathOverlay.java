/*
 * Marker layer for playback. It starts with one item per track point, with the point's index as
 * snippet, and setCar later replaces them all with a single car item at the current point.
 */
package com.galravio.history.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.OverlayItem;
import com.galravio.history.HistoryBean;

import java.util.ArrayList;
import java.util.List;

/*轨迹回放中的车辆图层,摘要为该点在整条轨迹中的序号*/
public class CarPathOverlay extends ItemizedOverlay<OverlayItem> {
	List<OverlayItem> items = new ArrayList<OverlayItem>();

	public CarPathOverlay(Drawable marker, Context context, List<HistoryBean> list) {
		super(boundCenterBottom(marker));
		for (int i = 0; i < list.size(); i++) {
			items.add(item(list.get(i), i, marker));
		}
		populate();
	}

	/*WGS-84转为地图坐标*/
	public static GeoPoint toMap(HistoryBean b) {
		// Degrees are truncated to integer microdegrees (22.5 becomes 22500000) before conversion
		// from WGS-84 to map coordinates.
		return CoordinateConvert.bundleDecode(CoordinateConvert.fromWgs84ToBaidu(
				new GeoPoint((int) (b.his_latitude * 1e6), (int) (b.his_longitude * 1e6))));
	}

	static OverlayItem item(HistoryBean b, int index, Drawable marker) {
		OverlayItem o = new OverlayItem(toMap(b), b.his_time, String.valueOf(index));
		o.setMarker(boundCenterBottom(marker));
		return o;
	}

	/*移动车辆,换新列表以免绘制时读到半改的数据*/
	public void setCar(HistoryBean bean, int index, Drawable marker) {
		// The new list is built first and swapped in whole, and populate then reads size and items
		// from it.
		List<OverlayItem> l = new ArrayList<OverlayItem>();
		l.add(item(bean, index, marker));
		items = l;
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}
}
