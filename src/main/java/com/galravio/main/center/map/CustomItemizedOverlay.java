/*
 * Marker layer for vehicles and start/end flags. Its mutators are synchronized and end with
 * populate plus postInvalidate, so they can be called off the UI thread. Vehicle markers are keyed
 * by title: addCenterOverlay replaces a marker with the same title in place, keeping its index,
 * and appends otherwise.
 */
package com.galravio.main.center.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/*车辆及起终点标志图层,可从后台线程修改*/
public class CustomItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	List<OverlayItem> items = new ArrayList<OverlayItem>();
	MapView mapView;

	public CustomItemizedOverlay(Drawable defaultMarker, Context context, MapView mapView) {
		super(boundCenterBottom(defaultMarker));
		this.mapView = mapView;
		// Populates once while the list is empty, so the overlay starts valid with zero items.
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

	public int getSize() {
		return size();
	}

	public synchronized void addOverlay(OverlayItem item) {
		items.add(item);
		refresh();
	}

	/*设置第index个标志的图标,底部居中*/
	public synchronized void setMarketBottom(Drawable drawable, int index) {
		items.get(index).setMarker(boundCenterBottom(drawable));
		refresh();
	}

	/*添加车辆标志,同名(车牌号)的替换原有标志*/
	public synchronized void addCenterOverlay(OverlayItem item, Drawable drawable) {
		item.setMarker(boundCenterBottom(drawable));
		for (int i = 0; i < items.size(); i++) {
			// Each existing title must be non-null for this comparison.
			if (items.get(i).getTitle().equals(item.getTitle())) {
				items.set(i, item);
				refresh();
				return;
			}
		}
		addOverlay(item);
	}

	public synchronized void removeOverlay(OverlayItem item) {
		items.remove(item);
		refresh();
	}

	void refresh() {
		populate();
		mapView.postInvalidate();
	}
}
