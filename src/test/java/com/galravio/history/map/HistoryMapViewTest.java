/*
 * Robolectric tests of the history playback screen against WebServiceStub. They cover opening on a
 * track, marker taps and the address bubble, play, pause and stop timing, the info, location and
 * traffic buttons, the options menu, and cleanup on leaving. Each test appends a track with
 * Start.track and builds HistoryMapView; the helpers idle or advance the main looper, click drawer
 * grid cells and compare points with CarPathOverlay.toMap.
 */
package com.galravio.history.map;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.galravio.R;
import com.galravio.Start;
import com.galravio.history.HistoryBean;
import com.galravio.history.History_MapMenu;
import com.galravio.model.SouceModel;
import com.galravio.stub.WebServiceStub;
import com.galravio.vehcile.info.VehcileInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryMapViewTest {
	WebServiceStub stub;
	SouceModel model;
	List<HistoryBean> list;
	ActivityController<HistoryMapView> ctl;

	@Before
	public void setUp() {
		stub = WebServiceStub.start();
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		model = (SouceModel) RuntimeEnvironment.getApplication();
		list = model.history_list;
		// isPlay is static and survives between tests, so it is reset before and after each one.
		History_MapMenu.isPlay = false;
	}

	@After
	public void tearDown() {
		stub.stop();
		History_MapMenu.isPlay = false;
	}

	HistoryMapView open(int n) {
		// Appends to the shared history list, so a later open(0) keeps earlier points unless the
		// list was cleared first.
		Start.track(model, n);
		ctl = Robolectric.buildActivity(HistoryMapView.class).setup();
		idle();
		return ctl.get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void step(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static GridView grid(HistoryMapView a) {
		return (GridView) ((ViewGroup) ((ViewGroup) a.drawerView).getChildAt(0)).getChildAt(0);
	}

	static void click(HistoryMapView a, int pos) {
		// A null view is enough because the click listener reads only the position.
		grid(a).performItemClick(null, pos, pos);
		idle();
	}

	void at(int i, GeoPoint p) {
		assertEquals(CarPathOverlay.toMap(list.get(i)).toString(), p.toString());
	}

	static String text(TextView t) {
		return t.getText().toString();
	}

	static void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		// Feeds a GPS fix through the shadow location manager, then idles so listeners receive it.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle();
	}

	@Test
	public void opensAtFirstPoint() throws Exception {
		List<Runnable> work = new ArrayList<>();
		// Background work is collected instead of run, so it can be run on a separate thread.
		ShadowPausedAsyncTask.overrideExecutor(work::add);
		HistoryMapView a = open(5);
		Thread t = new Thread(work.get(0));
		t.start();
		t.join();
		// After the background part finishes, only one overlay is on the map; the other two are
		// added when the main looper runs.
		assertEquals(1, a.mv.getOverlays().size());//图层只在UI线程加入地图
		idle();
		assertEquals(3, a.mv.getOverlays().size());
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// Marker 0 is the start point and marker 1 the end point, index 4 for a five-point track,
		// and they use distinct marker drawables.
		at(0, a.itemizedOverlay.getItem(0).getPoint());
		at(4, a.itemizedOverlay.getItem(1).getPoint());
		assertNotNull(a.itemizedOverlay.getItem(1).getMarker(0));
		assertNotSame(a.itemizedOverlay.getItem(0).getMarker(0), a.itemizedOverlay.getItem(1).getMarker(0));
		at(0, a.carOverlay.getItem(0).getPoint());
		at(0, a.mv.getMapCenter());
		assertEquals(list.get(0).getPlayBackMessage(a), text(a.history_text));
		// The drawer grid is a quarter of the display width plus 10 pixels.
		assertEquals(a.dis.getWidth() / 4 + 10, grid(a).getLayoutParams().width);
		assertFalse(a.progressdialog.isShowing());
		assertFalse(a.mDialog.isShowing());
		list.clear();
		// With an empty track, the caption falls back to the title string.
		HistoryMapView e = open(0);
		assertEquals(e.getString(R.string.history_title), text(e.history_text));
		assertFalse(e.mDialog.isShowing());
	}

	@Test
	public void tapsOpenAndHideBubble() {
		HistoryMapView a = open(5);
		GeoPoint end = a.itemizedOverlay.getItem(1).getPoint();
		Start.tap(a.mv, end);
		assertEquals(View.VISIBLE, a.vw.getVisibility());
		at(4, ((MapView.LayoutParams) a.vw.getLayoutParams()).point);
		assertEquals(a.getString(R.string.map_endposition), text(a.title_text));
		assertSame(list.get(4), model.history_Bean);
		assertEquals("广东省深圳市福田区华强北路 华强北,赛格广场", text(a.position_text));
		Start.tap(a.mv, a.itemizedOverlay.getItem(0).getPoint());
		assertEquals("广东省深圳市福田区深南中路 华强北,福田中心区", text(a.position_text));
		click(a, 0);
		// One 500 ms step moves the car to point 1 before the second click pauses.
		step(500);
		click(a, 0);
		Start.tap(a.mv, a.carOverlay.getItem(0).getPoint());
		assertEquals(View.VISIBLE, a.vw.getVisibility());
		at(1, ((MapView.LayoutParams) a.vw.getLayoutParams()).point);
		assertEquals(list.get(1).his_time, text(a.title_text));
		assertSame(list.get(1), model.history_Bean);
		stub.stop();
		Start.tap(a.mv, end);
		// With the service stopped the lookup fails, and the bubble shows the no-position text.
		assertEquals(a.getString(R.string.map_noposition), text(a.position_text));
		Start.tap(a.mv, a.mv.getProjection().fromPixels(20, 20));
		assertEquals(View.GONE, a.vw.getVisibility());
	}

	@Test
	public void playsPausesStops() {
		HistoryMapView a = open(5);
		click(a, 0);
		// Four steps of 500 ms reach the last point, index 4, while play is still on.
		step(2000);
		at(4, a.carOverlay.getItem(0).getPoint());
		assertEquals(list.get(4).getPlayBackMessage(a), text(a.history_text));
		assertTrue(History_MapMenu.isPlay);
		// The next tick finds no further point and sends message 8; after that, play is off and
		// the car is back at point 0.
		step(500);
		assertFalse(History_MapMenu.isPlay);
		at(0, a.carOverlay.getItem(0).getPoint());
		click(a, 0);
		step(500);
		click(a, 0);
		// While paused for 1500 ms the car stays at point 1; playing again continues to point 2.
		step(1500);
		at(1, a.carOverlay.getItem(0).getPoint());
		click(a, 0);
		step(500);
		at(2, a.carOverlay.getItem(0).getPoint());
		click(a, 1);
		step(1000);
		assertFalse(History_MapMenu.isPlay);
		at(0, a.carOverlay.getItem(0).getPoint());
		// Message 9 to the screen's handler hides the drawer.
		a.handler.sendEmptyMessage(9);
		idle();
		assertEquals(View.GONE, a.drawerView.getVisibility());
	}

	@Test
	public void buttonsAndMenu() {
		HistoryMapView a = open(5);
		Start.tap(a.mv, a.itemizedOverlay.getItem(1).getPoint());
		// The info screen, which needs a Handler under key 6, shows the caption of the tapped end
		// point.
		a.info_button.performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(VehcileInfoActivity.class.getName(), i.getComponent().getClassName());
		VehcileInfoActivity v = Robolectric.buildActivity(VehcileInfoActivity.class, i).setup().get();
		assertEquals(list.get(4).getPlayBackMessage(v), text((TextView) v.findViewById(R.id.vehcile_info_text)));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		fix(22.5, 114.25);
		// The position button centres the map on the fix and keeps following later fixes.
		a.position_button.performClick();
		assertEquals("GeoPoint(22500000,114250000)", a.mv.getMapCenter().toString());
		assertEquals(a.getString(R.string.map_center_positionning), ShadowToast.getTextOfLatestToast());
		fix(22.75, 113.5);
		assertEquals("GeoPoint(22750000,113500000)", a.mv.getMapCenter().toString());
		a.roadInfoButton.performClick();
		// Each press toggles the traffic layer and toasts its new state.
		assertTrue(a.mv.isTraffic());
		assertEquals(a.getString(R.string.map_layer_open), ShadowToast.getTextOfLatestToast());
		a.roadInfoButton.performClick();
		assertFalse(a.mv.isTraffic());
		assertEquals(a.getString(R.string.map_layer_close), ShadowToast.getTextOfLatestToast());
		shadowOf(a).clickMenuItem(R.id.map_layer2);
		assertTrue(a.mv.isSatellite());
		shadowOf(a).clickMenuItem(R.id.map_layer1);
		assertFalse(a.mv.isSatellite());
		HistoryMapView b = open(0);
		shadowOf(b).clickMenuItem(R.id.map_search);
		// Search finishes only its own screen, while exit finishes both screens that are still
		// open.
		assertTrue(b.isFinishing());
		assertFalse(a.isFinishing());
		HistoryMapView c = open(0);
		shadowOf(a).clickMenuItem(R.id.map_exit);
		assertTrue(a.isFinishing());
		assertTrue(c.isFinishing());
	}

	@Test
	public void leavingClearsTrackAndStopsPlay() {
		HistoryMapView a = open(5);
		click(a, 0);
		assertTrue(History_MapMenu.isPlay);
		// Pausing, stopping and destroying the screen clears the shared track and turns play off.
		ctl.pause().stop().destroy();
		assertTrue(list.isEmpty());
		assertFalse(History_MapMenu.isPlay);
	}
}
