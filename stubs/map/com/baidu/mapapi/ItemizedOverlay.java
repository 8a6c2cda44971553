// Stand-in for the map SDK's ItemizedOverlay: draws item markers, hit-tests taps, tracks focus.
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	public static interface OnFocusChangeListener {
		void onFocusChanged(ItemizedOverlay<?> overlay, OverlayItem newFocus);
	}

	private final Drawable def;
	private volatile List<Item> items = Collections.emptyList();
	private OnFocusChangeListener fl;
	private Item focus;

	public ItemizedOverlay(Drawable defaultMarker) { def = defaultMarker; }

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		int n = size();
		List<Item> l = new ArrayList<>(n);
		for (int i = 0; i < n; i++) l.add(createItem(i));
		items = l;
	}

	public Item getItem(int i) { return items.get(i); }

	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w / 2, 0);
		return d;
	}

	public void setOnFocusChangeListener(OnFocusChangeListener l) { fl = l; }

	public void setFocus(Item it) {
		if (it == focus) return;
		focus = it;
		if (fl != null) fl.onFocusChanged(this, it);
	}

	protected boolean onTap(int index) {
		focus = items.get(index);
		if (fl != null) fl.onFocusChanged(this, focus);
		return true;
	}

	private Drawable marker(Item it) {
		Drawable d = it.getMarker(0);
		return d != null ? d : def;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mv) {
		List<Item> l = items;
		Projection pr = mv.getProjection();
		Point t = pr.toPixels(p, null), q = new Point();
		for (int i = l.size() - 1; i >= 0; i--) {
			Item it = l.get(i);
			Drawable d = marker(it);
			if (d == null || it.getPoint() == null) continue;
			pr.toPixels(it.getPoint(), q);
			Rect b = d.getBounds();
			int x = t.x - q.x, y = t.y - q.y;
			// edges inclusive, so a tap right on the point hits
			if (x >= b.left && x <= b.right && y >= b.top && y <= b.bottom) return onTap(i);
		}
		setFocus(null);
		return false;
	}

	@Override
	public void draw(Canvas c, MapView mv, boolean shadow) {
		// The shadow pass draws nothing here, whereas the SDK's overlay also draws marker shadows.
		if (shadow) return;
		Projection pr = mv.getProjection();
		Point q = new Point();
		for (Item it : items) {
			Drawable d = marker(it);
			if (d == null || it.getPoint() == null) continue;
			pr.toPixels(it.getPoint(), q);
			c.save();
			c.translate(q.x, q.y);
			d.draw(c);
			c.restore();
		}
	}
}
