/*
 * Robolectric scenario that runs both map screens end to end. It starts WebServiceStub, runs
 * AsyncTasks inline, registers two vehicles in the application model and opens CenterMapActivity.
 * It then appends a five-point track and opens HistoryMapView. After each screen it taps a marker
 * to open its bubble, prints all visible text and writes a PNG of the window under target/.
 * HistoryMapViewTest reuses the static helpers track, vehicle and tap.
 */
package com.galravio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.galravio.adapter.TreeNode;
import com.galravio.history.HistoryBean;
import com.galravio.history.map.HistoryMapView;
import com.galravio.main.center.map.CenterMapActivity;
import com.galravio.model.SouceModel;
import com.galravio.model.Vehcile;
import com.galravio.model.center.FieldSet_Center;
import com.galravio.model.center.Position_Center;
import com.galravio.stub.WebServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/*启动:服务替身 + 两辆车打开实时地图,再交入一段轨迹打开轨迹回放;打印各界面文字并截图到target/。 mvn -B test -Dtest=Start*/
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		WebServiceStub.start();
		// Runs each AsyncTask's background work on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		SouceModel model = (SouceModel) RuntimeEnvironment.getApplication();
		vehicle(model, "粤B12345", "13800000001", 22.5431, 114.0579, 90, 45, false);
		vehicle(model, "粤A54321", "13800000002", 22.5600, 114.0800, 200, 0, true);
		CenterMapActivity center = Robolectric.buildActivity(CenterMapActivity.class).setup().get();
		// Polls in 20 ms sleeps until both vehicle markers exist; there is no timeout, so a
		// missing marker hangs the test.
		while (center.itemizedOverlay.getSize() < 2)
			Thread.sleep(20);
		// Runs the main-looper work queued while the screen loaded.
		shadowOf(Looper.getMainLooper()).idle();
		MapView map = (MapView) center.findViewById(R.id.map);
		tap(map, center.itemizedOverlay.getItem(0).getPoint());
		show(center, "center_map");

		track(model, 5);
		HistoryMapView history = Robolectric.buildActivity(HistoryMapView.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		MapView map1 = (MapView) history.findViewById(R.id.map1);
		// Item 1 of the history marker layer is the end flag, at the track's last point.
		tap(map1, history.itemizedOverlay.getItem(1).getPoint());
		show(history, "history_map");
	}

	/*n个点的轨迹,从深圳向东北*/
	public static void track(SouceModel model, int n) {
		for (int i = 0; i < n; i++) {
			HistoryBean bean = new HistoryBean();
			// Each step moves the point 0.004 degrees north and 0.006 east, so i = 2 lies at
			// 22.5511, 114.0699 with speed 42.
			bean.his_latitude = 22.5431 + i * 0.004;
			bean.his_longitude = 114.0579 + i * 0.006;
			bean.his_dir = 45;
			bean.his_speed = 40 + i;
			bean.his_time = "2026-12-18 08:0" + i + ":00";
			model.history_list.add(bean);
		}
	}

	public static void vehicle(SouceModel model, String plate, String ip, double lat, double lon, float dir, double speed, boolean warn) {
		Position_Center pc = new Position_Center();
		pc.ip = ip;
		pc.lat = lat;
		pc.lon = lon;
		pc.dir = dir;
		pc.speed = speed;
		pc.isWarn = warn;
		pc.online = true;
		pc.mile = 1200;
		pc.time = "2026-12-18 08:00:00";
		FieldSet_Center fs = new FieldSet_Center();
		fs.ip = ip;
		fs.FieldContext = pc;
		// Both maps are keyed by IP, so each vehicle's position and node pair up through it; the
		// node's pc is left unset.
		model.center_data.put(ip, fs);
		model.selectedVeh.put(ip, new TreeNode(new Vehcile(plate, ip)));
	}

	public static void tap(MapView map, GeoPoint point) {
		Point p = map.getProjection().toPixels(point, null);
		long t = SystemClock.uptimeMillis();
		// Both events land 5 pixels above the point, inside a marker drawn with its bottom centre
		// on the point.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void show(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		System.out.println("== " + name);
		print(decor);
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		// The target directory must exist, or the stream cannot be opened.
		FileOutputStream out = new FileOutputStream("target/" + name + ".png");
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	static void print(View v) {
		// Hidden views and their children are skipped, and text views that hold text are printed
		// depth-first.
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
