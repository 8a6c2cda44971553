// Stand-in for the map SDK's MapView: no tiles, a plain background, overlays and children placed by a flat projection.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends ViewGroup {
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}

	private final List<Overlay> overlays = new CopyOnWriteArrayList<>();
	private final MapController ctl = new MapController(this);
	private volatile int cLat, cLon, zoom = 12;
	private volatile boolean sat, traffic;

	private final Projection proj = new Projection() {
		@Override
		public Point toPixels(GeoPoint g, Point out) {
			if (out == null) out = new Point();
			double s = scale();
			out.x = (int) Math.round(getWidth() / 2.0 + (g.getLongitudeE6() - (double) cLon) * s);
			out.y = (int) Math.round(getHeight() / 2.0 - (g.getLatitudeE6() - (double) cLat) * s);
			return out;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			double s = scale();
			return new GeoPoint((int) Math.round(cLat - (y - getHeight() / 2.0) / s),
					(int) Math.round(cLon + (x - getWidth() / 2.0) / s));
		}
	};

	public MapView(Context c) { super(c); setWillNotDraw(false); }

	public MapView(Context c, AttributeSet a) { super(c, a); setWillNotDraw(false); }

	private double scale() { return 256.0 * Math.pow(2, zoom) / 360e6; } // px per microdegree

	public List<Overlay> getOverlays() { return overlays; }

	public MapController getController() { return ctl; }

	public Projection getProjection() { return proj; }

	public GeoPoint getMapCenter() { return new GeoPoint(cLat, cLon); }

	/**
	 * The flag is ignored here and no zoom buttons appear, whereas the SDK's MapView adds built-in
	 * zoom controls when it is true.
	 */
	public void setBuiltInZoomControls(boolean b) {}

	public void setSatellite(boolean b) { sat = b; postInvalidate(); }

	public boolean isSatellite() { return sat; }

	/**
	 * Only the flag changes and a redraw is requested; no traffic layer is drawn, unlike the SDK's
	 * MapView.
	 */
	public void setTraffic(boolean b) { traffic = b; postInvalidate(); }

	public boolean isTraffic() { return traffic; }

	public void setDrawOverlayWhenZooming(boolean b) {}

	public void setDoubleClickZooming(boolean b) {}

	void setCenter(GeoPoint p) {
		if (p == null) return;
		cLat = p.getLatitudeE6();
		cLon = p.getLongitudeE6();
		moved();
	}

	void setZoom(int z) { zoom = z; moved(); }

	// children follow the projection: relayout (on the UI thread) and redraw
	private void moved() {
		if (Looper.myLooper() == Looper.getMainLooper()) requestLayout();
		else post(this::requestLayout);
		postInvalidate();
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) { return p instanceof LayoutParams; }

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, 0);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet a) {
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(getContext(), a);
		return new LayoutParams(p.width, p.height, null, 0);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, 0);
	}

	@Override
	protected void onMeasure(int ws, int hs) {
		measureChildren(ws, hs);
		setMeasuredDimension(MeasureSpec.getSize(ws), MeasureSpec.getSize(hs));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point q = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v.getVisibility() == GONE) continue;
			int w = v.getMeasuredWidth(), h = v.getMeasuredHeight(), x = 0, y = 0;
			ViewGroup.LayoutParams p = v.getLayoutParams();
			if (p instanceof LayoutParams && ((LayoutParams) p).point != null) {
				LayoutParams lp = (LayoutParams) p;
				proj.toPixels(lp.point, q);
				x = q.x;
				y = q.y;
				if (lp.alignment == (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)) { x -= w / 2; y -= h; }
			}
			v.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void dispatchDraw(Canvas c) {
		c.drawColor(sat ? 0xFF2E4A2A : 0xFFF2EFE9);
		for (Overlay o : overlays) o.draw(c, this, false);
		super.dispatchDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Drags and pinches do nothing in this stub; only a lift becomes a tap, whereas the SDK's
		// MapView pans and zooms on gestures.
		if (e.getActionMasked() == MotionEvent.ACTION_UP) {
			GeoPoint p = proj.fromPixels((int) e.getX(), (int) e.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(p, this)) break;
			}
		}
		return true;
	}
}
