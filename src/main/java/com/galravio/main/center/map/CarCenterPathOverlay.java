/*
 * Draws a tracked vehicle's route as a blue polyline through a GeoPoint list, with the car icon at
 * the newest point; addGeopoint and draw lock the same overlay, so no point is added while a draw
 * runs.
 */
package com.galravio.main.center.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

import java.util.List;

/*跟踪车辆的行驶轨迹*/
public class CarCenterPathOverlay extends Overlay {
	Drawable drawable;
	MapView mapView;
	List<GeoPoint> list;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CarCenterPathOverlay(Drawable drawable, Context context, MapView mapView, List<GeoPoint> list) {
		this.drawable = drawable;
		this.mapView = mapView;
		this.list = list;
		paint.setColor(Color.BLUE);
		paint.setStrokeWidth(4);
		paint.setStyle(Paint.Style.STROKE);
	}

	public synchronized void addGeopoint(GeoPoint gp) {
		list.add(gp);
		mapView.postInvalidate();
	}

	@Override
	public synchronized void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// An empty list returns early, so the icon is never placed at the pixel origin.
		if (shadow || list.isEmpty())
			return;
		Path path = new Path();
		Point p = new Point();
		for (int i = 0; i < list.size(); i++) {
			mapView.getProjection().toPixels(list.get(i), p);
			if (i == 0)
				path.moveTo(p.x, p.y);
			else
				path.lineTo(p.x, p.y);
		}
		canvas.drawPath(path, paint);
		//最新位置画车辆图标,底部居中
		canvas.save();
		// p still holds the last projected point: with bounds of 40 by 60 and p at (100, 200), the
		// canvas moves to (80, 140), which puts the icon's bottom centre on the point.
		canvas.translate(p.x - drawable.getBounds().width() / 2, p.y - drawable.getBounds().height());
		drawable.draw(canvas);
		canvas.restore();
	}
}
