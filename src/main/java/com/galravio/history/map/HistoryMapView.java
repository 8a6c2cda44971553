/*
 * Shows a recorded vehicle track on a map screen with start and end markers, a car marker, a
 * tappable info bubble and a playback side drawer. onCreate builds the map, bubble and buttons,
 * registers a Handler, then starts LoadHistoryOverlayAsyncTask. That task converts the first and
 * last track points, builds the overlays and posts the first point to the Handler as message 4.
 * Its onPostExecute hands those overlays to History_MapMenu and adds the drawer. Focusing a marker
 * loads the matching HistoryBean into the shared SouceModel and starts a reverse-geocode lookup,
 * whose result returns to the Handler as message 10.
 */
package com.galravio.history.map;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.galravio.R;
import com.galravio.handler.Handlerhelp;
import com.galravio.history.HistoryBean;
import com.galravio.history.History_MapMenu;
import com.galravio.main.center.map.CustomItemizedOverlay;
import com.galravio.main.panel.MyTextView;
import com.galravio.model.SouceModel;
import com.galravio.tool.AddressGeocoderAsyncTask;
import com.galravio.tool.DialogTool;
import com.galravio.tool.DrawableMatrix;
import com.galravio.tool.GeocoderBean;
import com.galravio.vehcile.info.VehcileInfoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史轨迹查询界面接载类
 * 
 */
public class HistoryMapView extends MapActivity implements View.OnClickListener {
	/**
	 * Created and started in onCreate, restarted in onResume, stopped in onPause and destroyed in
	 * onDestroy.
	 */
	BMapManager mBMapMan;
	MapView mv;
	public List<Overlay> mapOverlays;
	MapController mapController;
	/**
	 * Holds the start and end markers; each item's snippet is an index into his_list as a decimal
	 * string, which the focus listener parses.
	 */
	public CustomItemizedOverlay itemizedOverlay;
	MKSearch mSearch = null; // 搜索模块
	String address = null;
	SouceModel soucemodel;
	LinearLayout map_panel_layout;
	AlertDialog mDialog;
	DrawableMatrix drawableMatrix;
	PopupWindow pw;

	View vw;
	MyTextView title_text, position_text;
	Handler handler;
	ImageButton info_button, bubble_track;
	Button position_button,roadInfoButton;
	public ItemizedOverlay.OnFocusChangeListener onFocusChangeListener;
	/**
	 * Same list object as soucemodel.history_list; the focus listener synchronizes on it while
	 * reading a bean by index.
	 */
	List<HistoryBean> his_list;
	List<HistoryBean> list;
	View drawerView;
	Display dis;
	TextView history_text;
	History_MapMenu him;
	/**
	 * Car marker overlay, built from a one-element list holding only the first track point.
	 */
	CarPathOverlay carOverlay;

	ProgressDialog progressdialog;
	DialogTool dt;
	// 定位
	MyLocationOverlay mLocationOverlay = null;
	LocationListener mLocationListener;

	// 设置历史轨迹
	Runnable setHistoryRunnable = new Runnable() {
		@Override
		public void run() {
			setHistory();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The bubble is inflated hidden before initMapView, which attaches it to the MapView and
		// looks up its title, position and button views.
		vw = View.inflate(this, R.layout.map_bubble2, null);
		vw.setVisibility(View.GONE);
		dis = getWindowManager().getDefaultDisplay();
		setContentView(R.layout.map_panel);
		drawerView = findViewById(R.id.panelContent);
		soucemodel = (SouceModel) this.getApplication();
		// The manager is initialized with the API key, started and passed to initMapActivity
		// before initMapView touches the MapView.
		mBMapMan = new BMapManager(this);
		mBMapMan.init(SouceModel.apikey, new MyGeneralListener());
		mBMapMan.start();
		super.initMapActivity(mBMapMan);

		dt = new DialogTool(this);
		progressdialog = dt.showProgressDialog();

		drawableMatrix = new DrawableMatrix(this);

		// Read before initHistorybackinfo, which shows the first point's playback text.
		his_list = soucemodel.history_list;
		initMapView();
		initPositionbutton();
		initRoadInfoButton();
		initHistorybackinfo();

		// 定位
		mLocationOverlay = new MyLocationOverlay(this, mv);
		mapOverlays.add(mLocationOverlay);
		mLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					// Degrees become integer microdegrees, e.g. 22.5 becomes 22500000; the int
					// cast truncates any fraction.
					GeoPoint pt = new GeoPoint(
							(int) (location.getLatitude() * 1e6),
							(int) (location.getLongitude() * 1e6));
					mv.getController().animateTo(pt);
				}
			}
		};
		// On every focus change the bubble is hidden first, so it stays hidden when focus is
		// cleared (newFocus null).
		onFocusChangeListener = new ItemizedOverlay.OnFocusChangeListener() {

			@Override
			public void onFocusChanged(ItemizedOverlay<?> overlay,
					OverlayItem newFocus) {
				if (vw != null) {
					vw.setVisibility(View.GONE);
				}
				if (newFocus != null) {
					// 更新气泡位置
					MapView.LayoutParams geoLP = (MapView.LayoutParams) vw
							.getLayoutParams();
					geoLP.point = newFocus.getPoint();
					title_text.setText(newFocus.getTitle());
					synchronized (his_list) {
						if (newFocus.getSnippet() != null
								&& !newFocus.getSnippet().equals("")) {
							// For the end marker of a 50-point track the snippet is "49", so
							// history_Bean becomes his_list.get(49); an empty or null snippet
							// leaves history_Bean unchanged.
							int index = Integer.parseInt(newFocus.getSnippet());
							soucemodel.history_Bean = his_list.get(index);
							Log.e("onFocusChangeListener", "<>" + index);
						}

					}
					// Placeholder shown until the geocoder result arrives as message 10.
					position_text.setText("地址获取中...");
					// The lookup runs asynchronously; its callback only posts message 10, so the
					// TextView is updated from the Handler.
					new AddressGeocoderAsyncTask(
							AddressGeocoderAsyncTask.GeocoderType.LocationGeocoder,
							newFocus.getPoint(),
							null, new AddressGeocoderAsyncTask.GeocoderImpl() {

								@Override
								public void GetGeoCoderBack(
										GeocoderBean geocoderBean) {
									if (handler != null) {
										handler.sendMessage(handler
												.obtainMessage(10, geocoderBean));
									}
								}
							}).execute("");

					// The bubble is re-laid out at the new geoLP.point and only then made visible.
					mv.updateViewLayout(vw, geoLP);
					vw.setVisibility(View.VISIBLE);
				}

			}
		};
		// Message codes used here: 4 is posted by the load task with a GeoPoint, and 10 by the
		// geocoder callback with a GeocoderBean or null; case 2 also reads msg.arg1 as a his_list
		// index.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (progressdialog != null && progressdialog.isShowing()) {
						progressdialog.dismiss();
					}
					break;
				case 9: // 隐藏侧边栏
					drawerView.setVisibility(View.GONE);
					break;
				case 2: // 移动到相应的中心点
					GeoPoint gp = (GeoPoint) msg.obj;
					to_position(gp);
					// Guards the index: with 10 points an arg1 of 10 or more leaves the text
					// unchanged.
					if (his_list != null && his_list.size() > msg.arg1) {
						history_text
								.setText(his_list.get(msg.arg1)
										.getPlayBackMessage(
												HistoryMapView.this));
					}
					break;
				case 8: // 停止播放
					him.lastStopPlay();
					break;
				case 4: // 移动地图中心点(不锁定)
					if (msg.obj != null) {
						to_position((GeoPoint) msg.obj);
					}
					break;
				case 10:// 反向地址结果
					GeocoderBean geocoderBean = (GeocoderBean) msg.obj;
					if (geocoderBean != null) {
						if (position_text != null) {
							position_text.setText(geocoderBean.address + " "
									+ geocoderBean.business);
						}
					} else {
						if (position_text != null) {
							position_text
									.setText(R.string.map_noposition);
						}
					}
					break;
				default:
					break;
				}
				// Called after every case, including unknown codes.
				super.handleMessage(msg);
			}
		};
		// Registered under key 6 and removed under the same key in onDestroy.
		Handlerhelp.instance.saveHandler(6, handler);
		soucemodel.addActivity(this);
		// Started last, because its background step posts to handler and attaches
		// onFocusChangeListener, both assigned above.
		new LoadHistoryOverlayAsyncTask().execute("");
	}

	/**
	 * 初始化地图控件
	 */
	void initMapView() {
		mv = (MapView) findViewById(R.id.map1);
		map_panel_layout = (LinearLayout) findViewById(R.id.map_panel_layout);
		// 气泡位于底部水平居中
		mv.addView(vw, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		mv.setBuiltInZoomControls(true);
		mv.setSatellite(false);
		mv.setDrawOverlayWhenZooming(false);
		mv.setDoubleClickZooming(true);
		mapOverlays = mv.getOverlays();

		mapController = mv.getController();
		mapController.setZoom(13);
		title_text = (MyTextView) vw.findViewById(R.id.map_bubble_title_text);
		position_text = (MyTextView) vw
				.findViewById(R.id.map_bubble_position_text);
		bubble_track = (ImageButton) vw.findViewById(R.id.map_bubble_track);
		bubble_track.setVisibility(View.INVISIBLE);
		info_button = (ImageButton) vw.findViewById(R.id.map_bubble_info);
		info_button.setOnClickListener(this);
	}

	/**
	 * 初始化定位按钮
	 */
	void initPositionbutton() {
		position_button = (Button) findViewById(R.id.historymap_position_button);
		position_button.setOnClickListener(this);
	}
	
	/**
	 * 初始化路况按钮
	 */
	void initRoadInfoButton() {
		roadInfoButton = (Button) findViewById(R.id.historymap_roadinfo);
		roadInfoButton.setOnClickListener(this);
	}

	/**
	 * 添加抽屉按钮
	 */
	void addDrawerView() {
		if (him != null) {
			View view = him.getDrawerGridView(1);
			// Drawer width is a quarter of the display width plus 10 px, e.g. a 480 px wide
			// display gives 130 px.
			view.setLayoutParams(new ViewGroup.LayoutParams(dis.getWidth() / 4 + 10,
					ViewGroup.LayoutParams.FILL_PARENT));
			view.setVerticalFadingEdgeEnabled(true);
			map_panel_layout.addView(view);
		}
	}

	/**
	 * 初始化轨迹回放上方信息
	 */
	void initHistorybackinfo() {
		history_text = (TextView) findViewById(R.id.historymap_text);
		// With a null or empty list the header keeps its layout text.
		if (his_list != null && his_list.size() > 0) {
			history_text.setText(his_list.get(0).getPlayBackMessage(this));
		}
	}

	/**
	 * 移动到相应中心点
	 * @param gpoint
	 */
	void to_position(GeoPoint gpoint) {
		// 移动到所在的中心点
		mapController.animateTo(gpoint);
		// Both animateTo and setCenter are called; setCenter places the point at the centre
		// directly.
		mapController.setCenter(gpoint);
	}

	/**
	 * 设置历史轨迹
	 */
	void setHistory() {
		// Assumes a non-empty list: get(0) and get(size - 1) are read without a size check; with a
		// single point the start and end markers coincide.
		if (his_list != null) {
			// 移动到所在的中心点
			to_position(CoordinateConvert.bundleDecode(CoordinateConvert
					.fromWgs84ToBaidu(new GeoPoint((int) (his_list.get(0).his_latitude * 1e6),
							(int) (his_list.get(0).his_longitude * 1e6)))));

			Drawable drawable = drawableMatrix.setDrawable(
					R.drawable.icon_loc_light, his_list.get(0).his_dir);
			List<HistoryBean> list = new ArrayList<HistoryBean>();
			list.add(his_list.get(0));
			// The car overlay receives only the first bean, not the whole track.
			carOverlay = new CarPathOverlay(drawable, this, list);
			carOverlay.setOnFocusChangeListener(onFocusChangeListener);
			mapOverlays.add(carOverlay);

			drawable = drawableMatrix.setDrawable(R.drawable.icon_nav_start,
					0.0f);
			itemizedOverlay = new CustomItemizedOverlay(drawable, this, mv);
			mapOverlays.add(itemizedOverlay);
			OverlayItem o1 = new OverlayItem(
					CoordinateConvert.bundleDecode(CoordinateConvert
							.fromWgs84ToBaidu(new GeoPoint((int) (his_list.get(0).his_latitude * 1e6),
									(int) (his_list.get(0).his_longitude * 1e6)))),
					"", getResources().getString(R.string.map_startposition));
			itemizedOverlay.addOverlay(o1);

			drawable = drawableMatrix.setDrawable(R.drawable.icon_nav_end, 0.0f);
			OverlayItem o2 = new OverlayItem(
					CoordinateConvert.bundleDecode(CoordinateConvert
							.fromWgs84ToBaidu(new GeoPoint((int) (his_list.get(
									his_list.size() - 1).his_latitude * 1e6),
									(int) (his_list.get(his_list.size() - 1).his_longitude * 1e6)))),
					"", getResources().getString(R.string.map_endposition));
			itemizedOverlay.addOverlay(o2);
			// After o1 and o2 are added, getSize() is 2, so index 1 (the end marker) gets the end
			// icon while the start keeps the overlay's default icon.
			itemizedOverlay.setMarketBottom(drawable,
					itemizedOverlay.getSize() - 1);

			// History_MapMenu receives the overlays built above, so it must be created after them.
			him = new History_MapMenu(this, mv, his_list, dis, carOverlay,
					itemizedOverlay);
			addDrawerView();

		}

	}

	@Override
	protected boolean isRouteDisplayed() {
		return true;
	}

	@Override
	protected void onPause() {
		// Stops the map manager, then removes location updates and turns off the location overlay
		// and compass that the position button enabled.
		if (mBMapMan != null) {
			mBMapMan.stop();
		}

		// 定位
		if (mBMapMan != null) {
			mBMapMan.getLocationManager().removeUpdates(mLocationListener);
			mLocationOverlay.disableMyLocation();
			mLocationOverlay.disableCompass(); // 关闭指南针
			mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mBMapMan != null) {
			mBMapMan.start();
			// A fresh MKSearch is created on every resume, bound to the restarted manager.
			initMKSearch();
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Clears the shared playback flag and the application-wide history list, so a later screen
		// starts without this track.
		History_MapMenu.isPlay = false;
		soucemodel.removedAllHistoryList();
		Handlerhelp.instance.removeHandler(6);
		mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		if (mBMapMan != null) {
			mBMapMan.destroy();
		}
		super.onDestroy();
	}

	void initMKSearch() {
		mSearch = new MKSearch();
		mSearch.init(mBMapMan, new MKSearchListener() {
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// Reset first, so after a failed lookup address stays null and a toast shows the
				// error number.
				address = null;
				if (error != 0) {
					String str = String.format("错误号：%d", error);
					Toast.makeText(HistoryMapView.this, str, Toast.LENGTH_LONG)
							.show();
					return;
				} else {
					address = res.strAddr;
				}
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult res, int error) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
			}

			@Override
			public void onGetRGCShareUrlResult(String res, int error) {
			}
		});
	}

	/**
	 * 设置图层
	 * 
	 * @param type
	 */
	void setLayer(int type) {
		// Types 1 and 2 switch satellite view on and off; 3 and 4 switch the traffic layer on and
		// off and confirm with a toast; other values do nothing.
		switch (type) {
		case 1:
			mv.setSatellite(true);
			break;
		case 2:
			mv.setSatellite(false);
			break;
		case 3:
			mv.setTraffic(true);
			Toast.makeText(this,
					getResources().getString(R.string.map_layer_open),
					Toast.LENGTH_LONG).show();
			break;
		case 4:
			mv.setTraffic(false);
			Toast.makeText(this,
					getResources().getString(R.string.map_layer_close),
					Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		new MenuInflater(this).inflate(R.menu.mapmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// map_layer2 maps to satellite on (1) and map_layer1 to satellite off (2); map_search
		// closes this screen.
		if (item.getItemId() == R.id.map_exit) {
			soucemodel.onTerminate();
		} else if (item.getItemId() == R.id.map_search) {
			this.finish();
		} else if (item.getItemId() == R.id.map_layer2) {
			setLayer(1);
		} else if (item.getItemId() == R.id.map_layer1) {
			setLayer(2);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_bubble_info:
			Intent intent = new Intent(HistoryMapView.this,
					VehcileInfoActivity.class);// 车辆详情
			startActivity(intent);
			break;
		case R.id.historymap_position_button:
			// 定位我的位置
			if (mBMapMan != null) {
				mBMapMan.getLocationManager().requestLocationUpdates(
						mLocationListener);
				mLocationOverlay.enableMyLocation();
				mLocationOverlay.enableCompass(); // 打开指南针
				if (mLocationOverlay.getMyLocation() != null) {
					mapController.animateTo(mLocationOverlay.getMyLocation());
					Toast.makeText(HistoryMapView.this,
							R.string.map_center_positionning,
							Toast.LENGTH_LONG).show();
				}

			}

			break;
		case R.id.historymap_roadinfo:
			// 路况
			if(mv.isTraffic()){
				roadInfoButton.setBackgroundResource(R.drawable.btn_its_close);
				setLayer(4);
			}else{
				roadInfoButton.setBackgroundResource(R.drawable.btn_its_open);
				setLayer(3);
			}
			break;
		}
	}

	class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			Toast.makeText(HistoryMapView.this, R.string.network_error,
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onGetPermissionState(int iError) {
			// 授权Key错误
			if (iError == 300) {
				Toast.makeText(HistoryMapView.this, "请输入正确的授权Key！",
						Toast.LENGTH_LONG).show();
			}

		}
	}

	public void showRoundProcessDialog() {
		// Consumes HOME and SEARCH while the dialog shows; every other key, Back included, is left
		// to default handling.
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		};

		mDialog = new AlertDialog.Builder(this).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		// The custom layout is set after show() so the AlertDialog's own layout, installed when it
		// is shown, does not replace it.
		mDialog.setContentView(R.layout.loading_process_dialog_anim);
	}

	public void closeRoundProcessDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	/**
	 * onPreExecute shows the round dialog, doInBackground builds the overlays, and onPostExecute
	 * adds them to the map, creates the drawer menu and closes the dialog.
	 */
	class LoadHistoryOverlayAsyncTask extends
			AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			showRoundProcessDialog();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// With a null or empty list no overlays are built, yet onPostExecute still creates
			// History_MapMenu with whatever carOverlay and itemizedOverlay hold.
			if (his_list != null && his_list.size() > 0) {
				GeoPoint firstPoint = CoordinateConvert
						.bundleDecode(CoordinateConvert
								.fromWgs84ToBaidu(new GeoPoint(
										(int) (his_list.get(0).his_latitude * 1e6),
										(int) (his_list.get(0).his_longitude * 1e6))));
				GeoPoint lastPoint = CoordinateConvert
						.bundleDecode(CoordinateConvert
								.fromWgs84ToBaidu(new GeoPoint(
										(int) (his_list.get(his_list.size() - 1).his_latitude * 1e6),
										(int) (his_list.get(his_list.size() - 1).his_longitude * 1e6))));

				// 设置中心点
				if (handler != null) {
					// Centring goes through the Handler as message 4, which moves the map from the
					// Handler's thread.
					handler.sendMessage(handler.obtainMessage(
							4, firstPoint));
				}

				Drawable drawable = drawableMatrix.setDrawable(
						R.drawable.icon_loc_light, his_list.get(0).his_dir);
				List<HistoryBean> list = new ArrayList<HistoryBean>();
				list.add(his_list.get(0));
				carOverlay = new CarPathOverlay(drawable, HistoryMapView.this,
						list);
				carOverlay.setOnFocusChangeListener(onFocusChangeListener);

				drawable = drawableMatrix.setDrawable(R.drawable.icon_nav_start,
						0.0f);
				itemizedOverlay = new CustomItemizedOverlay(drawable,
						HistoryMapView.this, mv);
				// Here the marker overlay gets the focus listener too, so tapping start or end
				// opens the bubble.
				itemizedOverlay.setOnFocusChangeListener(onFocusChangeListener);
				OverlayItem o1 = new OverlayItem(firstPoint, getResources()
						.getString(R.string.map_startposition), "0");
				itemizedOverlay.addOverlay(o1);

				drawable = drawableMatrix.setDrawable(R.drawable.icon_nav_end,
						0.0f);
				OverlayItem o2 = new OverlayItem(lastPoint, getResources()
						.getString(R.string.map_endposition), String
						.valueOf(his_list.size() - 1));
				itemizedOverlay.addOverlay(o2);
				// The end icon goes to index getSize() - 1, which is o2 in the freshly built
				// two-item overlay.
				itemizedOverlay.setMarketBottom(drawable,
						itemizedOverlay.getSize() - 1);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The overlays built in doInBackground join the map here, on the UI thread, so the
			// map never draws them while they are being built.
			if (carOverlay != null) {
				mapOverlays.add(carOverlay);
				mapOverlays.add(itemizedOverlay);
				mv.invalidate();
			}
			// Built only after doInBackground has finished, so the menu receives the overlays
			// built there.
			him = new History_MapMenu(HistoryMapView.this, mv, his_list, dis,
					carOverlay, itemizedOverlay);
			addDrawerView();

			closeRoundProcessDialog();
			handler.sendEmptyMessage(0);
			super.onPostExecute(result);
		}
	}
}
