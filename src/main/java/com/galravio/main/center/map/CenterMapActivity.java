/*
 * Shows the selected vehicles as rotated, color-coded markers on a Baidu map and lets the user
 * open a bubble for one marker, track a single vehicle with a growing path line, toggle traffic
 * and satellite layers, center on their own location, and fetch weather for the tracked point.
 * Vehicle positions come from the application model's center_data: AddVehicleThread walks the
 * selected vehicles off the UI thread and posts each one as message 109 to the handler created in
 * onCreate, which calls ShowVehPosi on the UI thread. The handler also moves the map (4, 6),
 * removes vehicles (3), shows weather (7) and addresses (8), and opens or closes the loading
 * dialog (9, 10). isTracking, TrackingNum, cpo and currentOverlayItem hold the tracking state
 * shared by the bubble, ShowVehPosi and CancelCarTracking. hm_Overlay maps IP to marker and
 * hm_treeNode maps owner name to node.
 */
package com.galravio.main.center.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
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
import com.galravio.adapter.CenterVehdapter;
import com.galravio.adapter.TreeNode;
import com.galravio.handler.Handlerhelp;
import com.galravio.history.HistoryBean;
import com.galravio.history.History_MapMenu;
import com.galravio.main.panel.MyTextView;
import com.galravio.model.SouceModel;
import com.galravio.model.center.FieldSet_Center;
import com.galravio.model.center.Position_Center;
import com.galravio.tool.AddressGeocoderTask;
import com.galravio.tool.AddressGeocoderTask.GeocoderImpl;
import com.galravio.tool.DrawableMatrix;
import com.galravio.tool.GeocoderBean;
import com.galravio.tool.InitpopupWindow;
import com.galravio.vehcile.info.VehcileInfoActivity;
import com.galravio.weather.Weather;
import com.galravio.weather.WeatherBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Handles clicks for the map buttons, the bubble info button and the tracking panel through the
 * single onClick switch on view id.
 */
public class CenterMapActivity extends MapActivity implements OnClickListener {
	SouceModel soucemodel;
	/**
	 * Created and started in onCreate, stopped in onPause, restarted in onResume and destroyed in
	 * onDestroy; every use checks for null first.
	 */
	BMapManager mBMapMan = null;
	/*ui*/
	View vw;//气泡
	MapView mv;//地图
	ImageButton bubble_track;//气泡中的跟踪按钮
	MyTextView title_text,position_text;//气泡中的标题和位置信息
	MapController mapController;
	Display dis;
	PopupWindow pw;//车辆列表弹出的popupwindow
	CenterVehdapter adapter;//弹出窗口中的数据源
	ImageButton position_button,map_info,info_button;//底部的定位按钮和车辆选择按钮,气泡中的信息按钮
	Button roadInfoButton;
	TranslateAnimation mShowAnimation;// 从无到有的动画
	TranslateAnimation mHideAnimation;//从有到无的动画
	View vw_track;//跟踪车辆时显示的车辆信息
	TextView cartrack_text;//跟踪车辆时显示车辆的文本信息
	ImageButton cartrack_cancel;//跟踪车辆时显示的车辆信息的取消按钮
	AlertDialog mDialog;
	
	Boolean isAlive=true;
	LocationListener mLocationListener;//对于百度地图定位监听服务
	public List<Overlay> mapOverlays;
	DrawableMatrix drawableMatrix;
	public CustomItemizedOverlay itemizedOverlay;
	MyLocationOverlay mLocationOverlay = null;		//定位图层
	public ItemizedOverlay.OnFocusChangeListener onFocusChangeListener;
	AddressGeocoderTask addressGeocoderTask;
	List<HistoryBean> list;
	
	/**
	 * At most one vehicle is tracked at a time; TrackingNum holds that vehicle's owner name, which
	 * is also the marker title, and is reset to "" when tracking stops.
	 */
	Boolean isTracking = false;//是否正在跟踪车辆
	String TrackingNum="";//正在被跟踪车辆车牌号
	String TAG="CenterMapActivity";
	Handler handler;
	/**
	 * Built on the first CarTracking call after tracking starts; CancelCarTracking removes it from
	 * the map and sets it to null so the next track starts a new line.
	 */
	CarCenterPathOverlay cpo;//跟踪轨迹
	/**
	 * The weather task reads this point, so it is set when tracking starts and refreshed by
	 * ShowVehPosi while the weather text is not shown.
	 */
	OverlayItem currentOverlayItem;//跟踪时当前气泡
	InitpopupWindow init=new InitpopupWindow(this);
	/**
	 * The emptiness of this map tells ShowVehPosi whether it is drawing the first marker, which
	 * then centers the map; removeVehPos looks up the marker to remove by IP.
	 */
	HashMap<String, OverlayItem>  hm_Overlay=new HashMap<String, OverlayItem>();//存放每一标志的气泡信息,键:IP
	/**
	 * The focus listener uses this map to find the node for a tapped marker by its title and
	 * stores it in soucemodel.node.
	 */
	HashMap<String, TreeNode> hm_treeNode =new HashMap<String, TreeNode>();//存放每一标志的车辆节点,键:车牌号
	/**
	 * Set to true by message 7 and never reset here; from then on ShowVehPosi stops overwriting
	 * the tracking panel text with position lines.
	 */
	Boolean isShowWeather=false;

	/**
	 * onCreate starts only the thread; onDestroy stops whichever of the two is set.
	 */
	AddVehicleAsyncTask addVehicleAsyncTask;
	AddVehicleThread addVehicleThread;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, or Android throws because the window is already built.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		vw = super.getLayoutInflater().inflate(R.layout.map_bubble2, null);
		vw.setVisibility(View.GONE);
		dis=getWindowManager().getDefaultDisplay();
		setContentView(R.layout.map);
		soucemodel=(SouceModel)getApplication();
		// The manager must be initialized with the key and started before initMapActivity, and the
		// map view and search are set up only after that.
		mBMapMan=new BMapManager(this);
		mBMapMan.init(SouceModel.apikey, new MyGeneralListener());
		mBMapMan.start();
		super.initMapActivity(mBMapMan);
		initMapView();//初始化地图base
		initMKSearch();
		initRoadInfoButton();
		showCarTrackInfo();
		
		//定位图层初始化
		mLocationOverlay = new MyLocationOverlay(this, mv);
		//添加定位图层
		mv.getOverlays().add(mLocationOverlay);
		
		//定位监听,定位成功后移动地图到当前位置
		mLocationListener = new LocationListener(){
			
			@Override
			public void onLocationChanged(Location location) {
				if (location != null){
					// Degrees become integer microdegrees, the unit GeoPoint takes: 39.9 becomes
					// 39900000. The cast drops any fraction.
					GeoPoint pt = new GeoPoint((int)(location.getLatitude()*1e6), (int)(location.getLongitude()*1e6));
					mv.getController().animateTo(pt);
				}
			}	
		};
	
		// 点击车辆标志时显示气泡
		onFocusChangeListener = new ItemizedOverlay.OnFocusChangeListener() {
			@Override
			public void onFocusChanged(ItemizedOverlay itemizedOverlay,
					final OverlayItem newFocus) {
				// Hides the bubble first so that a null focus, as when focus is cleared, leaves it
				// hidden.
				if (vw != null)
					vw.setVisibility(View.GONE);
				if (newFocus != null) {// 可以取到对应ID 或 Item
					// These are the params set in initMapView; only the anchor point changes here,
					// and updateViewLayout below applies it.
					MapView.LayoutParams geoLP = (MapView.LayoutParams) vw
							.getLayoutParams();
					geoLP.point = newFocus.getPoint();
					
					// The track button shows the stop icon only when this very vehicle is the
					// tracked one.
					if (isTracking&&TrackingNum.equals(newFocus.getTitle())) {
						bubble_track.setBackgroundResource(R.drawable.icon_stop_state);
					} else {
						bubble_track.setBackgroundResource(R.drawable.icon_play_state);
					}
					title_text.setText(newFocus.getTitle());
					position_text.setText("地址获取中...");
					addressGeocoderTask=new AddressGeocoderTask(AddressGeocoderTask.GeocoderType.LocationGeocoder, 
							newFocus.getPoint(), null);
					
					// Both the direct result and the later callback are sent as message 8, so the
					// bubble text is always updated by the handler. If the handler is not yet
					// built, the result is dropped.
					GeocoderBean geocoderBean=addressGeocoderTask.GetAddress(new GeocoderImpl() {
						
						@Override
						public void GetGeoCoderBack(GeocoderBean geocoderBean) {
							if(null!=handler)
								handler.sendMessage(handler.obtainMessage(8,geocoderBean));
						}
					});
					if(geocoderBean!=null){
						if(null!=handler)
							handler.sendMessage(handler.obtainMessage(8,geocoderBean));
					}
					
					
					// Locked because ShowVehPosi also writes this map.
					synchronized (hm_treeNode) {
						if(hm_treeNode.containsKey(newFocus.getTitle()))
							soucemodel.node=hm_treeNode.get(newFocus.getTitle());
					}
					
					// A fresh listener is attached on every focus change so that it captures this
					// marker's newFocus.
					bubble_track.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							/* 有车正在被跟踪,且是本车,需要取消跟踪*/
							if (isTracking && TrackingNum.equals(newFocus.getTitle())) {
								bubble_track.setBackgroundResource(R.drawable.icon_play_state);
								CancelCarTracking();
								vw.setVisibility(View.GONE);
								
							} else if (isTracking && !TrackingNum.equals(newFocus.getTitle())) {
								Toast.makeText(
										CenterMapActivity.this,
										getResources().getString(R.string.tracking)+
								TrackingNum,
								Toast.LENGTH_LONG).show();
							} else {
								// The flag and number must be set before CarTracking, which
								// otherwise clears TrackingNum and draws nothing.
								isTracking = true;
								TrackingNum = newFocus.getTitle();
								CarTracking(newFocus.getPoint(), TrackingNum);//跟踪画线
								currentOverlayItem = newFocus;
								if (vw_track != null
										&& vw_track.getVisibility() == View.GONE) {// 显示跟踪车辆的车牌号和基本信息
									vw_track.setVisibility(View.VISIBLE);
									vw_track.startAnimation(mShowAnimation);
									// ShowVehPosi builds the snippet as twelve lines: 0 is the
									// vehicle, 3 direction, 4 speed and the last one time. The
									// catch covers a shorter or null snippet.
									try {
										String[] msgs = newFocus.getSnippet()
												.split("\n");
										cartrack_text.setText(
												msgs[0] + "\n" + 
												msgs[3] + "\n" +
												msgs[4] + "\n" +
												msgs[msgs.length - 1]);
									} catch (Exception e) {
										Log.i(TAG, "跟踪信息提示框" + e);
									}
								}
								Toast.makeText(
										CenterMapActivity.this,
										getResources().getString(R.string.track_on)+TrackingNum,
										Toast.LENGTH_LONG).show();

								vw.setVisibility(View.GONE);
							}
						}
					});
					
					mv.updateViewLayout(vw, geoLP);
					vw.setVisibility(View.VISIBLE);
				}
			}

		};

		// Must follow initMapView, which creates drawableMatrix; the plain car icon at direction 0
		// is the default marker.
		itemizedOverlay = new CustomItemizedOverlay(drawableMatrix.setDrawable(R.drawable.car, 0), this, mv);
		itemizedOverlay.setOnFocusChangeListener(onFocusChangeListener);
		mv.getOverlays().add(itemizedOverlay);
		
		
		// Built on the UI thread in onCreate, so every case below runs on the UI thread even when
		// a background thread sends the message.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// Case 6 takes a point already in Baidu coordinates; case 4 passes the point
				// through to_position, which converts it from WGS84 first.
				case 6:// 移动地图到指定位置
					if (msg.obj != null)
						to_position2((GeoPoint) msg.obj);
					break;
				case 4:
					if(msg.obj!=null)
						to_position((GeoPoint) msg.obj);
					
					break;
				case 5:
					mv.invalidate();
					break;
				case 109:// 刷新车辆位置
					// Stores the new position on the selected node found by the trimmed IP and
					// redraws its marker; a null field set returns before super.handleMessage.
					FieldSet_Center fieldSet=(FieldSet_Center)msg.obj;
					if(fieldSet!=null){
						Position_Center pc =(Position_Center)fieldSet.FieldContext;
						TreeNode node=soucemodel.selectedVeh.get(fieldSet.ip.trim());
						if(node!=null){
							node.pc=pc;
							ShowVehPosi(node);
						}
					}else 
						return;
					break;
				case 3:// 删除车辆
					if(msg.obj.toString()!=null){
						removeVehPos(msg.obj.toString());
					}
					mv.invalidate();
					break;
				case 7:
					// A null weather result shows the no-position text in the tracking panel
					// instead.
					WeatherBean wb=(WeatherBean)msg.obj;
					isShowWeather=true;
					if(wb!=null){
						Log.i(TAG, wb.toString(CenterMapActivity.this));
						cartrack_text.setText(wb.toString(CenterMapActivity.this));
					}else{
						cartrack_text.setText(R.string.map_noposition);
					}
					break;
				case 8:
					GeocoderBean geocoderBean=(GeocoderBean)msg.obj;
					if(geocoderBean!=null){
						if(position_text!=null){
							position_text.setText(geocoderBean.address+
									" "+geocoderBean.business);
						}
					}else{
						if(position_text!=null)
							position_text.setText(R.string.map_noposition);
					}
					break;
				// Sent by AddVehicleThread around its loop so the loading dialog opens and closes
				// on the UI thread.
				case 9:
					showRoundProcessDialog();
					break;
				case 10:
					closeRoundProcessDialog();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			};
		};
		// Registered under key 4 and removed under the same key in onDestroy.
		Handlerhelp.instance.saveHandler(4, handler);
		soucemodel.addActivity(this);
		
		// The thread and its loading dialog start only when at least one vehicle is selected.
		if(soucemodel.selectedVeh.size()>0){
			addVehicleThread=new AddVehicleThread();
			addVehicleThread.start();
		}
		
	}

	void initMapView() {
		mv = (MapView) findViewById(R.id.map);
		position_button = (ImageButton) findViewById(R.id.position_button);
		position_button.setOnClickListener(this);
		map_info = (ImageButton) findViewById(R.id.map_info);
		map_info.setOnClickListener(this);
		map_info.setVisibility(View.VISIBLE);
		
		// The point starts as null and is set when an item gains focus.
		mv.addView(vw, 
				// 气泡布局,底部居中对齐
				new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT, null,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
				);
        // Overlays keep drawing during zoom so the markers and track line do not vanish while the
        // user zooms.
        mv.setBuiltInZoomControls(true);
        mv.setSatellite(false);
        mv.setDrawOverlayWhenZooming(true);
        mv.setDoubleClickZooming(true);
        drawableMatrix=new DrawableMatrix(this);
		mapOverlays = mv.getOverlays();
		mapController = mv.getController(); 
		// Initial zoom level, kept until a move or a user zoom changes it.
		mapController.setZoom(13);  
		
		
		//气泡
		title_text=(MyTextView)vw.findViewById(R.id.map_bubble_title_text);//车牌号
		position_text=(MyTextView)vw.findViewById(R.id.map_bubble_position_text);//位置信息
		bubble_track=(ImageButton)vw.findViewById(R.id.map_bubble_track);//跟踪按钮
		info_button=(ImageButton)vw.findViewById(R.id.map_bubble_info);//信息按钮
		info_button.setOnClickListener(this);
	}
	
	void initRoadInfoButton(){
		roadInfoButton=(Button)findViewById(R.id.map_roadinfo);
        roadInfoButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.center_cartrack_text://跟踪车辆的天气
			// The weather lookup runs on a background thread and comes back as message 7.
			new MyAsyGetWeather().execute("");
			break;
		case R.id.center_cartrack_cancel://跟踪信息取消按钮
			CancelCarTracking();
			roadInfoButton.setVisibility(View.VISIBLE);
			break;
		case R.id.position_button://定位
			if (mBMapMan!=null){
				// Asks for location updates, whose listener animates the map to each fix; if the
				// overlay already has a fix, the map moves to it at once.
				mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
		    	mLocationOverlay.enableMyLocation();
		    	mLocationOverlay.enableCompass();
		    	if(mLocationOverlay.getMyLocation()!=null){
		    		mapController.animateTo( mLocationOverlay.getMyLocation());
		    		Toast.makeText(this, R.string.map_center_positionning, Toast.LENGTH_LONG).show();
		    	}
			}
			
			
			break;
		case R.id.map_info://车辆列表
			if (soucemodel.selectedVeh.isEmpty()) {
				Toast.makeText(this,
						R.string.map_center_novehselected,
						Toast.LENGTH_LONG).show();
			} else {
				showSelectVehListPop();
			}
			break;
		case R.id.map_roadinfo://实时路况
			// Flips traffic from its current state; the button image is set to match the new
			// state.
			if(mv.isTraffic()){
				roadInfoButton.setBackgroundResource(R.drawable.btn_its_close);
				setLayer(4);
			}else{
				roadInfoButton.setBackgroundResource(R.drawable.btn_its_open);
				setLayer(3);
			}
			break;
		case R.id.map_bubble_info://跳转到信息界面
				// When the bubble's vehicle was found in hm_treeNode, the focus listener has
				// already stored its node in soucemodel.node.
				startActivity(new Intent(this,
						VehcileInfoActivity.class));
			
			break;
		}

	}
	
	/*车辆列表弹出窗口*/
	void showSelectVehListPop(){
		// The popup is built once with a copy of the selected vehicles taken now, so later calls
		// only show or dismiss it and vehicles selected afterwards do not appear in its list.
		if(pw==null){
			View vw=View.inflate(this, R.layout.vehlistpop,null);
			pw=init.initPopup(vw);
			pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			Iterator<TreeNode> ite = soucemodel.selectedVeh.values().iterator();
			final List<TreeNode> list=new ArrayList<TreeNode>();
			while(ite.hasNext()){
				TreeNode node=ite.next();
				list.add(node);
			}
			Button button=(Button)vw.findViewById(R.id.vehlistpop_close);
			button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(pw!=null)
						pw.dismiss();
				}
			});
			
			ListView lv=(ListView)vw.findViewById(R.id.vehlistpop_list);
			adapter=new CenterVehdapter(this,dis,list);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The row position indexes the copied list.
					String ip=list.get(position).getVehcile().sIpAddress;
					// The stored position is in degrees; to_position converts it to Baidu
					// coordinates before moving the map.
					if(soucemodel.center_data.get(ip)!=null){
						Position_Center pc=(Position_Center)soucemodel.center_data.get(ip).FieldContext;
						pw.dismiss();
						to_position(new GeoPoint(((int)(pc.lat*1e6)),((int)(pc.lon*1e6))));
					}else{
						Toast.makeText(CenterMapActivity.this, R.string.map_center_novehposition, Toast.LENGTH_SHORT).show();
					}
					
				}
			});
			
			pw.showAtLocation(mv, Gravity.CENTER_HORIZONTAL, 0, 0);

		}else{
			// A second tap on the vehicle list button closes an open popup.
			if(pw!=null&&!pw.isShowing()){
				pw.showAtLocation(mv, Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			else{
				pw.dismiss();
			}
				
		}
	}
	
	void removeVehPos(String ip){
		// If the removed vehicle is the tracked one, matched by IP and by owner name equal to
		// TrackingNum, tracking stops first.
		if(isTracking){
			Iterator<TreeNode> ite = soucemodel.selectedVeh.values().iterator();
			while(ite.hasNext()){
				TreeNode node=ite.next();
				if(ip.equals(node.getVehcile().sIpAddress)&&TrackingNum.equals(node.getVehcile().sOwnerName)){
					CancelCarTracking();
					break;
				}
			}
		}
		// With no markers on the map it returns early, so the vehicle is not removed from the
		// selection either.
		if(null==hm_Overlay||hm_Overlay.isEmpty())
			return;
		itemizedOverlay.removeOverlay(hm_Overlay.get(ip));
		soucemodel.removeSelectedVeh(ip);
		// 车辆列表窗口未打开过时adapter为空
		if(adapter!=null&&adapter.listNode.size()==0)
			pw.dismiss();
	}
	
	void to_position(GeoPoint gpoint){
		// Converts the WGS84 point to Baidu's encoded form and decodes it back to a GeoPoint the
		// map can use.
		GeoPoint gp1 = CoordinateConvert.bundleDecode(CoordinateConvert.fromWgs84ToBaidu(gpoint));
		mapController.animateTo(gp1);
		mapController.setCenter(gp1);
		mv.invalidate();
	}
	
	/**
	 * Takes a point already in Baidu coordinates, as ShowVehPosi and CarTracking produce.
	 */
	void to_position2(GeoPoint gpoint){
		mapController.animateTo(gpoint);
		mapController.setCenter(gpoint);
		mv.invalidate();
	}
	
	
	/**
	 * This builds or refreshes one vehicle marker. It runs on the UI thread from handler messages
	 * and the async task.
	 */
	void ShowVehPosi(TreeNode node){
		if(node!=null){
			Position_Center pc=node.getPc();
			if(pc!=null){
				// Icon choice by precedence: plain car, then green if moving, then red if warning.
				// Speed 30 with a warning gives red. Each icon is rotated by pc.dir.
				Drawable drawable=drawableMatrix.setDrawable(R.drawable.car, pc.dir);
				if(pc.speed!=0)
					drawable=drawableMatrix.setDrawable(R.drawable.car_green, pc.dir);
				if(pc.isWarn)
					drawable=drawableMatrix.setDrawable(R.drawable.car_red, pc.dir);
				
				GeoPoint gp = new GeoPoint(((int)(pc.lat*1e6)),((int)(pc.lon*1e6)));
				GeoPoint gp1 = CoordinateConvert.bundleDecode(CoordinateConvert.fromWgs84ToBaidu(gp));
				// The title is the owner name, which is the key for tracking and for hm_treeNode;
				// the snippet is the twelve-line text that the bubble and tracking panel split.
				OverlayItem oItem=new  OverlayItem(gp1, node.getVehcile().sOwnerName+"",
						getResources().getString(R.string.bean_veh)+"："+ node.getVehcile().sOwnerName+"\n"+
						getResources().getString(R.string.bean_lon)+"："+ (pc.lon)+"\n"+
						getResources().getString(R.string.bean_lat)+"："+ (pc.lat)+"\n"+
						getResources().getString(R.string.bean_direction)+"："+(pc.getDir(this))+"\n"+
						getResources().getString(R.string.bean_speed)+"："	+(pc.getSpeed(this))+"\n"+
						getResources().getString(R.string.bean_mileage)+"："+ (pc.getMile(this))+"\n"+
						getResources().getString(R.string.bean_state_online)+"："+ (pc.isOnline()?getResources().getString(R.string.bean_state_online_true):getResources().getString(R.string.bean_state_online_false))+"\n"+
						getResources().getString(R.string.bean_state_position)+"："+ (pc.getState())+"\n"+
						getResources().getString(R.string.bean_state_veh)+"："+ (pc.getVeh_State())+"\n"+
						getResources().getString(R.string.bean_state_warn)+"："+ (pc.getWarn_State())+"\n"+
						getResources().getString(R.string.bean_state_state)+"："+ (pc.getPosition_what(this))+"\n"+
						getResources().getString(R.string.bean_time)+"："+(pc.time)
						);
				if(itemizedOverlay!=null)
					itemizedOverlay.addCenterOverlay(oItem, drawable);
				
				// A new point for the tracked vehicle extends its path line and recenters the map
				// on it.
				if(isTracking&&node.getVehcile().sOwnerName.equals(TrackingNum)){//被跟踪的车刷新跟踪线
					CarTracking(gp1, node.getVehcile().sOwnerName);
					if(!isShowWeather){//未显示天气信息
						currentOverlayItem = oItem;
						try {
							String[] msgs = oItem.getSnippet()
									.split("\n");
							cartrack_text.setText(
									msgs[0] + "\n" + 
									msgs[3] + "\n" +
									msgs[4] + "\n" +
									msgs[msgs.length - 1]);
						} catch (Exception e) {
							Log.i(TAG, "跟踪信息提示框" + e);
						}
					}
				}
				
				// Checked before this marker is stored, so only the first marker drawn into an
				// empty map centers the map on it.
				if(hm_Overlay.isEmpty()){
					if(handler!=null)
						handler.sendMessage(handler.obtainMessage(6,gp1));
				}
				synchronized (hm_treeNode) {
					hm_treeNode.put(node.getVehcile().sOwnerName,node);
				}
				synchronized (hm_Overlay) {
					hm_Overlay.put(pc.ip,oItem);	
				}
				
				
			}
		}
	}
	/*跟踪车辆*/
	void CarTracking(GeoPoint gp,String num){
		roadInfoButton.setVisibility(View.GONE);
		if(!isTracking)
			TrackingNum="";
		else{
			// The first call does not compare num, so it relies on being called only for the
			// vehicle just chosen to track.
			if(cpo==null){
				Drawable drawable=getResources().getDrawable(R.drawable.car);
				drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
				List<GeoPoint> his_list=new ArrayList<GeoPoint>();
				his_list.add(gp);
				cpo=new CarCenterPathOverlay(drawable, this, mv,his_list);
				mapOverlays.add(cpo);
				mv.invalidate();
			}else if(TrackingNum.equals(num)){//当前车辆需要被跟踪
				cpo.addGeopoint(gp);
				if(handler!=null){
					Message msg=new Message();
					msg.obj=gp;
					msg.what=6;
					handler.sendMessage(msg);
				}
			}
		}
	}
	
	/*取消跟踪车辆*/
	void CancelCarTracking() {
		// Restores the traffic button, hides the panel, clears the tracking state, then drops the
		// path overlay and nulls cpo so a new track starts fresh.
		roadInfoButton.setVisibility(View.VISIBLE);
		Toast.makeText(
				CenterMapActivity.this,
				getResources().getString(R.string.track_off)
		+TrackingNum,
		Toast.LENGTH_LONG).show();
		vw_track.setVisibility(View.GONE);
		vw_track.startAnimation(mHideAnimation);
		isTracking = false;
		TrackingNum="";
		mapOverlays.remove(cpo);
		mv.invalidate();
		cpo = null;// 取消画线
	}
	
	/*车辆跟踪信息*/
	void showCarTrackInfo(){
		vw_track=findViewById(R.id.cartrackinfo);
		cartrack_text=(TextView)vw_track.findViewById(R.id.center_cartrack_text);
		cartrack_cancel=(ImageButton)vw_track.findViewById(R.id.center_cartrack_cancel);
		cartrack_text.setOnClickListener(this);
		cartrack_cancel.setOnClickListener(this);
		initAnimation();
	}
	
	private void initAnimation() {
		// The show animation slides the panel down from one own height above its place; the hide
		// animation reverses it. Both take 500 ms.
		mShowAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
		mHideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
		mShowAnimation.setDuration(500);
		mHideAnimation.setDuration(500);
	}
	

	
	
	
	@Override
    protected void onPause() {
		// The map manager is paused with the activity and restarted in onResume.
		if (mBMapMan != null){
	        mBMapMan.stop();
		}
		super.onPause();
    }
	
	@Override
    protected void onResume() {
		if (mBMapMan != null){
	        mBMapMan.start();
		}
		super.onResume();
    }
    
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	//1为卫星 2为通常 3打开路况 4关闭路况
    void setLayer(int type) {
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
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		new MenuInflater(this).inflate(R.menu.mapmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Exit also calls onTerminate on the application model; search only closes this screen.
		if (item.getItemId() == R.id.map_exit) {
			soucemodel.onTerminate();
			finish();
		} else if (item.getItemId() == R.id.map_search) {
			finish();
		} else if (item.getItemId() ==R.id.map_layer2 ) {
			setLayer(1);
		} else if (item.getItemId() ==R.id.map_layer1 ){
			setLayer(2);
		}
		return super.onOptionsItemSelected(item);
	}

	
	@Override
	protected void onDestroy() {
		// Background loaders are asked to stop before the handler is unregistered, tracking is
		// cancelled and the location and map services are released.
		if(addVehicleAsyncTask!=null)
			addVehicleAsyncTask.cancel(true);
		if(addVehicleThread!=null)
			addVehicleThread.interrupt();
		if(isTracking)
			CancelCarTracking();
		History_MapMenu.isPlay=false;
		isAlive=false;
		Handlerhelp.instance.removeHandler(4);
		if (mBMapMan != null) {
			mBMapMan.getLocationManager().removeUpdates(mLocationListener);
			mLocationOverlay.disableMyLocation();
			mLocationOverlay.disableCompass();
			mBMapMan.destroy();
		}
		super.onDestroy();
		
	}
	
	/*获取当前气泡位置的天气信息*/
	class MyAsyGetWeather extends AsyncTask<String, WeatherBean, String>{

		@Override
		protected String doInBackground(String... params) {
			// The stored point is in microdegrees, so dividing by 1e6 gives degrees: 39900000
			// becomes 39.9.
			Weather weather=new Weather(
					currentOverlayItem.getPoint().getLatitudeE6()/1e6,
					currentOverlayItem.getPoint().getLongitudeE6()/1e6
					);
			WeatherBean wb=weather.getWeather();
			// The single result is published so it reaches onProgressUpdate on the UI thread,
			// which forwards it as message 7.
			publishProgress(wb);
			return null;
		}

		@Override
		protected void onProgressUpdate(WeatherBean... values) {
			if(handler!=null){
				Message msg=new Message();
				msg.what=7;//天气信息
				msg.obj=values[0];
				handler.sendMessage(msg);
			}
			super.onProgressUpdate(values);
		}
		
		
	}
	
	
	
	 public void showRoundProcessDialog() {
		 
	    	OnKeyListener keyListener = new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Returning true consumes HOME and SEARCH so they do not close the dialog;
					// other keys such as back still cancel it.
					if (keyCode == KeyEvent.KEYCODE_HOME
							|| keyCode == KeyEvent.KEYCODE_SEARCH) {

						return true;
					}
					return false;
				}
			};
	    	
			mDialog = new AlertDialog.Builder(this).create();
			mDialog.setOnKeyListener(keyListener);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog also cancels the async loader.
					if(addVehicleAsyncTask!=null)
						addVehicleAsyncTask.cancel(true);
				}
			});
			mDialog.show(); // /在show之后写
			mDialog.setContentView(R.layout.loading_process_dialog_anim);
		}
		public void closeRoundProcessDialog() {
			if (mDialog != null){
				mDialog.dismiss();
				}
		}
	
		/*异步从后台向地图添加车辆*/
		class AddVehicleAsyncTask extends AsyncTask<String, TreeNode, String>{

			@Override
			protected void onPreExecute() {
				showRoundProcessDialog();
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				
				FieldSet_Center fieldSet=null;
				Hashtable<String, FieldSet_Center> center_data=soucemodel.getCenter_data();
				// Each selected key is trimmed and looked up in center_data; the node is looked up
				// again by the field set's trimmed IP.
				final Iterator<String> ito = soucemodel.selectedVeh.keySet().iterator();
				while(ito.hasNext()){
					fieldSet=center_data.get(ito.next().trim());
					if(fieldSet!=null){
						Position_Center pc =(Position_Center)fieldSet.FieldContext;
						TreeNode node=soucemodel.selectedVeh.get(fieldSet.ip.trim());
						if(node!=null&&pc!=null){
							node.pc=pc;
							publishProgress(node);
						}
					}	
				}
				
				return null;
			}

			@Override
			protected void onProgressUpdate(TreeNode... values) {
				// Runs on the UI thread once per published vehicle, so markers appear one by one
				// while the loop continues.
				TreeNode node=values[0];
				if(node!=null){
					ShowVehPosi(node);
				}
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(String result) {
				// The dialog closes only when the loop ends normally.
				closeRoundProcessDialog();
				super.onPostExecute(result);
			}
			
			
			
		}
		
		/**
		 * This does the same work as AddVehicleAsyncTask through messages: 9 and 10 drive the
		 * dialog, and each vehicle goes to ShowVehPosi on the handler's thread as message 109.
		 */
		class AddVehicleThread extends Thread{
			@Override
			public void run() {
				if(handler!=null)
					handler.sendMessage(handler.obtainMessage(9));
				FieldSet_Center fieldSet=null;
				Hashtable<String, FieldSet_Center> center_data=soucemodel.getCenter_data();
				final Iterator<String> ito = soucemodel.selectedVeh.keySet().iterator();
				while(ito.hasNext()){
					fieldSet=center_data.get(ito.next().trim());
					if(fieldSet!=null){
						Position_Center pc =(Position_Center)fieldSet.FieldContext;
						TreeNode node=soucemodel.selectedVeh.get(fieldSet.ip.trim());
						if(node!=null&&pc!=null){
							node.pc=pc;
							// The position is stored on the node here and again by message 109 on
							// the UI thread, which then draws the marker.
							handler.sendMessage(handler.obtainMessage(109,fieldSet));
						}
					}	
				}
				
				/*处理耗时操作*/
				if(handler!=null)
					handler.sendMessage(handler.obtainMessage(10));
				super.run();
			}
		}
	
	//百度地图
	MKSearch mSearch = null;

    String address = null;
	/**
	 * Sets up the Baidu search service; only POI and address results show toasts, and the other
	 * callbacks do nothing.
	 */
	void initMKSearch(){
		mSearch = new MKSearch();
        mSearch.init(mBMapMan, new MKSearchListener() {
            public void onGetPoiResult(MKPoiResult res, int type, int error) {
                // 错误号可参考MKEvent中的定义
                if (error != 0 || res == null) {
                    Toast.makeText(CenterMapActivity.this, "解析失败",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // 找到地点,提示地点位置信息
                if (res != null) {
                    if (res.getCurrentNumPois() > 0) {
                        // 以搜索结果中第一项地点的坐标为准
                        GeoPoint ptGeo = res.getAllPoi().get(0).pt;
                        String strInfo = String.format("纬度：%f 经度：%f\r\n",
                                ptGeo.getLatitudeE6() / 1e6, ptGeo
                                        .getLongitudeE6() / 1e6);
                        strInfo += "\r\n附近有：";
                        for (int i = 0; i < res.getAllPoi().size(); i++) {
                            strInfo += res.getAllPoi().get(i).name + ";";
                        }
                        Toast.makeText(CenterMapActivity.this, strInfo,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }

            // 地址解析结果查询
            @Override
            public void onGetAddrResult(MKAddrInfo res, int error) {
                // Cleared before each result so that a failed lookup leaves address null.
                address = null;
                if (error != 0) {
                    String str = String.format("错误号：%d", error);
                    Toast.makeText(CenterMapActivity.this, str, Toast.LENGTH_LONG)
                            .show();
                } else {
                    address = res.strAddr;
                    if (res != null && res.poiList != null
                            && res.poiList.size() > 0) {
                        String strInfo = "";
                        strInfo = strInfo + res.poiList.get(0).name + ";";
                        strInfo = strInfo + res.poiList.get(0).address + ";";
                        strInfo = strInfo + res.poiList.get(0).city + ";";
                        strInfo = strInfo + res.poiList.get(0).phoneNum + ";";
                        strInfo = strInfo + res.poiList.get(0).postCode + ";";
                        Toast.makeText(CenterMapActivity.this, "地址:" + strInfo,
                                Toast.LENGTH_LONG).show();
                    }
                    
                }

            }
            // 驾乘路线搜索结果
            @Override
            public void onGetDrivingRouteResult(MKDrivingRouteResult res,
                    int error) {

            }

            @Override
            public void onGetTransitRouteResult(MKTransitRouteResult res,
                    int error) {
            }

			@Override
			public void onGetBusDetailResult(MKBusLineResult res, int error) {
				
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error) {
				
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
				
			}

			@Override
			public void onGetRGCShareUrlResult(String res, int error) {
				
			}
        });
	}
	
	//常用事件监听，用来处理通常的网络错误，授权验证错误等
			class MyGeneralListener implements MKGeneralListener {
				@Override
				public void onGetNetworkState(int iError) {
					Toast.makeText(CenterMapActivity.this, 
							R.string.network_error, Toast.LENGTH_LONG).show();
				}
				
				@Override
				public void onGetPermissionState(int iError) {
					if (iError ==  300){
						Toast.makeText(CenterMapActivity.this, "请输入正确的授权Key！", 
				    	Toast.LENGTH_LONG).show();
					}
				}
			}     
}
