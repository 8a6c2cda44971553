/*
 * Tests CenterMapActivity under Robolectric with native graphics, using the stubbed map classes
 * and a local WebServiceStub that answers the address and weather requests. setUp runs AsyncTasks
 * inline, starts the web stub and seeds the application model with two vehicles that have
 * positions and one selected vehicle that has none; tearDown stops the web stub. Each test opens
 * the activity through open(), which waits for addVehicleThread and then drains the main looper so
 * the markers it queued are in place. Tests then inject handler messages with send(), tap markers
 * through the stub MapView's projection and compute expected points with map().
 */
package com.galravio.main.center.map;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.galravio.R;
import com.galravio.Start;
import com.galravio.adapter.TreeNode;
import com.galravio.history.map.HistoryMapView;
import com.galravio.model.SouceModel;
import com.galravio.model.Vehcile;
import com.galravio.model.center.FieldSet_Center;
import com.galravio.model.center.Position_Center;
import com.galravio.stub.WebServiceStub;
import com.galravio.vehcile.info.VehcileInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CenterMapActivityTest {
	/**
	 * IP values key model.selectedVeh and the feeds; CAR values are the plates that overlay items
	 * carry as titles, which item() searches by.
	 */
	static final String IP1 = "13800000001", IP2 = "13800000002", CAR1 = "粤B12345", CAR2 = "粤A54321";
	WebServiceStub stub;
	SouceModel model;
	CenterMapActivity act;

	@Before
	public void setUp() {
		// AsyncTask work then runs on the calling thread, but anything it posts back to the main
		// looper still needs idle().
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		stub = WebServiceStub.start();
		// The test application must be a SouceModel; the activity and these tests share its
		// selectedVeh map.
		model = (SouceModel) RuntimeEnvironment.getApplication();
		// The first test expects CAR1 drawn as car_green at heading 90 and CAR2 as car_red at 200.
		Start.vehicle(model, CAR1, IP1, 22.5431, 114.0579, 90, 45, false);//深圳,行驶
		Start.vehicle(model, CAR2, IP2, 23.1291, 113.2644, 200, 0, true);//广州,报警
		// Selected but never positioned: it is expected to get no marker and, as the third list
		// row, to give the no-position toast.
		model.selectedVeh.put("13800000003", new TreeNode(new Vehcile("粤B00000", "13800000003")));//无位置
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/**
	 * The loading thread may still run after setup(), so it is joined when not null; its markers
	 * appear only once idle() handles what it queued.
	 */
	void open() throws InterruptedException {
		act = Robolectric.buildActivity(CenterMapActivity.class).setup().get();
		if (act.addVehicleThread != null)
			act.addVehicleThread.join();
		idle();
	}

	/**
	 * Runs every task queued on the paused main looper, including the relayouts the stub MapView
	 * posts when the centre moves.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Draining the looper right away means the message has been handled before the next assertion.
	 */
	void send(int what, Object obj) {
		act.handler.sendMessage(act.handler.obtainMessage(what, obj));
		idle();
	}

	/**
	 * Payload that message 109 carries in these tests; the ip goes on both wrapper and position,
	 * and the fixed time keeps the snippet stable.
	 */
	static FieldSet_Center feed(String ip, double lat, double lon, double speed) {
		FieldSet_Center fs = new FieldSet_Center();
		Position_Center pc = new Position_Center();
		fs.ip = pc.ip = ip;
		pc.lat = lat;
		pc.lon = lon;
		pc.speed = speed;
		pc.time = "2026-12-18 09:00:00";
		fs.FieldContext = pc;
		return fs;
	}

	/**
	 * The int cast truncates to microdegrees; since assertAt compares exact integers, the activity
	 * must convert feeds the same way for positions to match.
	 */
	static GeoPoint map(double lat, double lon) {
		return CoordinateConvert.bundleDecode(CoordinateConvert.fromWgs84ToBaidu(new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6))));
	}

	/**
	 * GeoPoint has no equals, so points are compared field by field.
	 */
	static void assertAt(GeoPoint expected, GeoPoint actual) {
		assertEquals(expected.getLatitudeE6(), actual.getLatitudeE6());
		assertEquals(expected.getLongitudeE6(), actual.getLongitudeE6());
	}

	/**
	 * Null means no marker carries that plate, which tests use to check removal and the
	 * unpositioned vehicle.
	 */
	OverlayItem item(String plate) {
		for (int i = 0; i < act.itemizedOverlay.getSize(); i++)
			if (act.itemizedOverlay.getItem(i).getTitle().equals(plate))
				return act.itemizedOverlay.getItem(i);
		return null;
	}

	/**
	 * Compares marker pixels with a fresh drawableMatrix image for that icon and heading; both
	 * must be BitmapDrawables or the cast throws.
	 */
	boolean shows(OverlayItem item, int icon, float dir) {
		return ((BitmapDrawable) item.getMarker(0)).getBitmap().sameAs(((BitmapDrawable) act.drawableMatrix.setDrawable(icon, dir)).getBitmap());
	}

	/**
	 * Taps exactly on the marker's point; throws NullPointerException if the plate has no marker.
	 */
	void tap(String plate) {
		Start.tap(act.mv, item(plate).getPoint());
	}

	/**
	 * Tracking starts from the bubble, so the tapped vehicle is the one tracked.
	 */
	void track(String plate) {
		tap(plate);
		act.bubble_track.performClick();
	}

	String text(TextView tv) {
		return tv.getText().toString();
	}

	@Test
	public void openDrawsEachPositionedVehicleAndCentresOnTheFirst() throws Exception {
		synchronized (model.center_data) {//加载线程等界面建好再读位置
			act = Robolectric.buildActivity(CenterMapActivity.class).setup().get();
		}
		// The thread is done, but its posted messages still wait on the paused looper, hence the
		// empty overlay until idle().
		act.addVehicleThread.join();
		assertEquals(0, act.itemizedOverlay.getSize());//标志只在UI线程加入
		idle();
		assertEquals(2, act.itemizedOverlay.getSize());
		assertNull(item("粤B00000"));
		assertAt(map(22.5431, 114.0579), item(CAR1).getPoint());
		assertTrue(shows(item(CAR1), R.drawable.car_green, 90));
		assertTrue(shows(item(CAR2), R.drawable.car_red, 200));
		// The map is expected to centre on the first vehicle's converted position.
		assertAt(item(CAR1).getPoint(), act.mv.getMapCenter());
		assertNotNull(act.mDialog);
		assertFalse(act.mDialog.isShowing());
	}

	@Test
	public void positionFeedRefreshesRemovesAndCentres() throws Exception {
		open();
		// A speed-0 feed moves the marker and is expected to switch it to the plain car icon at
		// heading 0.
		send(109, feed(IP1, 22.55, 114.06, 0));
		assertEquals(2, act.itemizedOverlay.getSize());
		assertAt(map(22.55, 114.06), item(CAR1).getPoint());
		assertTrue(shows(item(CAR1), R.drawable.car, 0));
		// The snippet is newline separated; index 4 holds the speed label and the feed's speed.
		assertEquals(act.getString(R.string.bean_speed) + "：0.0公里/小时", item(CAR1).getSnippet().split("\n")[4]);
		// A feed whose ip matches no selected vehicle adds no marker.
		send(109, feed("13899999999", 30, 120, 0));
		assertEquals(2, act.itemizedOverlay.getSize());
		// Message 3 removes that vehicle's marker and its model.selectedVeh entry.
		send(3, IP2);
		assertNull(item(CAR2));
		assertFalse(model.selectedVeh.containsKey(IP2));
		// Microdegrees: 31230000 and 121480000 are 31.23 and 121.48 degrees.
		GeoPoint p = new GeoPoint(31230000, 121480000);
		send(6, p);
		assertAt(p, act.mv.getMapCenter());
		// Message 6 centres on the point as given; message 4 applies the map conversion first,
		// hence map() in the second expectation.
		send(4, p);
		assertAt(map(31.23, 121.48), act.mv.getMapCenter());
	}

	@Test
	public void tapOpensTheBubbleWithThatVehiclesAddress() throws Exception {
		open();
		tap(CAR1);
		// The bubble is placed at the marker's point through MapView.LayoutParams, which the stub
		// lays out by its projection.
		assertEquals(View.VISIBLE, act.vw.getVisibility());
		assertAt(item(CAR1).getPoint(), ((MapView.LayoutParams) act.vw.getLayoutParams()).point);
		assertEquals(CAR1, text(act.title_text));
		// The address comes from the running web stub; the tapped vehicle's node also becomes
		// model.node.
		assertEquals("广东省深圳市福田区深南中路 华强北,福田中心区", text(act.position_text));
		assertSame(model.selectedVeh.get(IP1), model.node);
		tap(CAR2);
		assertEquals("广东省广州市越秀区中山五路 北京路,公园前", text(act.position_text));
		// With the web stub down the lookup fails and the bubble shows map_noposition.
		stub.stop();
		tap(CAR1);
		assertEquals(act.getString(R.string.map_noposition), text(act.position_text));
	}

	@Test
	public void trackFollowsTheVehicleUntilTappedAgain() throws Exception {
		open();
		track(CAR1);
		assertTrue(act.isTracking);
		assertEquals(View.VISIBLE, act.vw_track.getVisibility());
		String[] lines = item(CAR1).getSnippet().split("\n");
		// The panel shows snippet lines at indexes 0, 3, 4 and 11.
		assertEquals(lines[0] + "\n" + lines[3] + "\n" + lines[4] + "\n" + lines[11], text(act.cartrack_text));
		assertEquals(act.getString(R.string.track_on) + CAR1, ShadowToast.getTextOfLatestToast());
		assertTrue(act.mapOverlays.contains(act.cpo));
		// A feed for the tracked vehicle adds a second cpo entry and pulls the centre to the new
		// point.
		send(109, feed(IP1, 22.55, 114.06, 30));
		assertEquals(2, act.cpo.list.size());
		assertAt(map(22.55, 114.06), act.mv.getMapCenter());
		// Only one vehicle is tracked at a time: asking for another toasts the current plate and
		// leaves TrackingNum alone.
		track(CAR2);
		assertEquals(act.getString(R.string.tracking) + CAR1, ShadowToast.getTextOfLatestToast());
		assertEquals(CAR1, act.TrackingNum);
		// Tracking the same vehicle again ends tracking, removes cpo from the map and hides the
		// panel.
		track(CAR1);
		assertFalse(act.isTracking);
		assertFalse(act.mapOverlays.contains(act.cpo));
		assertEquals(View.GONE, act.vw_track.getVisibility());
		assertEquals(View.VISIBLE, act.roadInfoButton.getVisibility());
	}

	@Test
	public void cancelButtonAndRemovingTheTrackedVehicleEndTracking() throws Exception {
		open();
		track(CAR1);
		act.cartrack_cancel.performClick();
		assertFalse(act.isTracking);
		assertEquals(View.GONE, act.vw_track.getVisibility());
		track(CAR1);
		// Removing another vehicle keeps tracking on; removing the tracked one ends it and clears
		// cpo.
		send(3, IP2);
		assertTrue(act.isTracking);
		send(3, IP1);
		assertFalse(act.isTracking);
		assertNull(act.cpo);
	}

	@Test
	public void panelTapShowsTheWeatherAtTheTrackedVehicle() throws Exception {
		open();
		track(CAR1);
		// The click fetches weather for the tracked vehicle; idle() lets the posted result reach
		// the panel.
		act.cartrack_text.performClick();
		idle();
		String weather = act.getString(R.string.weather) + "： 晴\n" + act.getString(R.string.weather_tem) + "： 28℃\n湿度：70%\n风向：东南风 2级";
		assertEquals(weather, text(act.cartrack_text));
		// A new feed does not overwrite the weather text.
		send(109, feed(IP1, 22.55, 114.06, 30));
		assertEquals(weather, text(act.cartrack_text));
		stub.stop();
		act.cartrack_text.performClick();
		idle();
		assertEquals(act.getString(R.string.map_noposition), text(act.cartrack_text));
	}

	@Test
	public void vehicleListCentresOnAPickedVehicle() throws Exception {
		open();
		// map_info opens the vehicle list popup, with CAR2 in the second row.
		act.map_info.performClick();
		assertTrue(act.pw.isShowing());
		ListView lv = (ListView) act.pw.getContentView().findViewById(R.id.vehlistpop_list);
		assertEquals(CAR2, text((TextView) lv.getAdapter().getView(1, null, lv)));
		// The third row has no position, so it only toasts; picking CAR2 closes the popup and
		// centres on it.
		lv.performItemClick(null, 2, 2);
		assertEquals(act.getString(R.string.map_center_novehposition), ShadowToast.getTextOfLatestToast());
		lv.performItemClick(null, 1, 1);
		assertFalse(act.pw.isShowing());
		assertAt(map(23.1291, 113.2644), act.mv.getMapCenter());
		// Clicking map_info while the list shows closes it, as does the popup's close button.
		act.map_info.performClick();
		assertTrue(act.pw.isShowing());
		act.map_info.performClick();
		assertFalse(act.pw.isShowing());
		act.map_info.performClick();
		act.pw.getContentView().findViewById(R.id.vehlistpop_close).performClick();
		assertFalse(act.pw.isShowing());
	}

	@Test
	public void vehicleListWithNoVehiclePickedSaysSo() throws Exception {
		// With nothing selected the popup is never created, so pw stays null.
		model.selectedVeh.clear();
		open();
		act.map_info.performClick();
		assertEquals(act.getString(R.string.map_center_novehselected), ShadowToast.getTextOfLatestToast());
		assertNull(act.pw);
	}

	static Location fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Test
	public void positionButtonFollowsGpsFixes() throws Exception {
		// Granted before open(), since the stub location classes swallow SecurityException and
		// would give no fix.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		open();
		ShadowLocationManager gps = shadowOf((LocationManager) act.getSystemService(Context.LOCATION_SERVICE));
		// The position button is expected to centre on the raw fix, unconverted: 22.5 and 114.25
		// degrees give 22500000 and 114250000.
		gps.simulateLocation(fix(22.5, 114.25));
		act.position_button.performClick();
		assertAt(new GeoPoint(22500000, 114250000), act.mv.getMapCenter());
		assertEquals(act.getString(R.string.map_center_positionning), ShadowToast.getTextOfLatestToast());
		// Later fixes are delivered on the main looper, so the centre follows only after idle().
		gps.simulateLocation(fix(22.75, 114.5));
		idle();
		assertAt(new GeoPoint(22750000, 114500000), act.mv.getMapCenter());
	}

	@Test
	public void roadButtonSwitchesTraffic() throws Exception {
		open();
		// Each click flips the traffic flag, swaps the button background and toasts the new state.
		act.roadInfoButton.performClick();
		assertTrue(act.mv.isTraffic());
		assertEquals(R.drawable.btn_its_open, shadowOf(act.roadInfoButton.getBackground()).getCreatedFromResId());
		assertEquals(act.getString(R.string.map_layer_open), ShadowToast.getTextOfLatestToast());
		act.roadInfoButton.performClick();
		assertFalse(act.mv.isTraffic());
		assertEquals(R.drawable.btn_its_close, shadowOf(act.roadInfoButton.getBackground()).getCreatedFromResId());
		assertEquals(act.getString(R.string.map_layer_close), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuSwitchesLayersSearchClosesAndExitEndsEveryScreen() throws Exception {
		open();
		shadowOf(act).clickMenuItem(R.id.map_layer2);
		assertTrue(act.mv.isSatellite());
		shadowOf(act).clickMenuItem(R.id.map_layer1);
		assertFalse(act.mv.isSatellite());
		// A second instance takes the search item so act stays open for the exit check.
		CenterMapActivity other = Robolectric.buildActivity(CenterMapActivity.class).setup().get();
		shadowOf(other).clickMenuItem(R.id.map_search);
		assertTrue(other.isFinishing());
		HistoryMapView history = Robolectric.buildActivity(HistoryMapView.class).setup().get();
		// Exit is expected to finish every open screen, including a separately started
		// HistoryMapView.
		shadowOf(act).clickMenuItem(R.id.map_exit);
		assertTrue(act.isFinishing());
		assertTrue(history.isFinishing());
	}

	@Test
	public void infoButtonShowsTheBubblesVehicle() throws Exception {
		open();
		tap(CAR1);
		// The captured intent is used to build the info screen, whose text must begin with the
		// plate and ip lines.
		act.info_button.performClick();
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(VehcileInfoActivity.class.getName(), intent.getComponent().getClassName());
		VehcileInfoActivity info = Robolectric.buildActivity(VehcileInfoActivity.class, intent).setup().get();
		String shown = text((TextView) info.findViewById(R.id.vehcile_info_text));
		assertTrue(shown, shown.startsWith(act.getString(R.string.bean_veh) + "：" + CAR1 + "\n" + act.getString(R.string.bean_ip) + "：" + IP1));
	}
}
