/*
 * Base task carrying the lookup type, point and address. GetAddress runs the lookup in a fresh
 * AddressGeocoderAsyncTask and returns null at once, so callers must take the result from the
 * GeocoderImpl callback.
 */
package com.galravio.tool;

import android.os.AsyncTask;

import com.baidu.mapapi.GeoPoint;

/*反向地址解析,查询由子类AddressGeocoderAsyncTask完成,下面两个类型两者共用*/
public class AddressGeocoderTask extends AsyncTask<String, Void, GeocoderBean> {
	/*解析类型*/
	public enum GeocoderType {
		LocationGeocoder//坐标->地址
	}

	/*解析结果回调,失败为null*/
	public interface GeocoderImpl {
		void GetGeoCoderBack(GeocoderBean geocoderBean);
	}

	GeocoderType type;
	GeoPoint point;//地图坐标
	String address;//地址(LocationGeocoder不用)

	public AddressGeocoderTask(GeocoderType type, GeoPoint point, String address) {
		this.type = type;
		this.point = point;
		this.address = address;
	}

	/*异步查询,结果回调impl;没有立即可用的结果,返回null*/
	public GeocoderBean GetAddress(GeocoderImpl impl) {
		new AddressGeocoderAsyncTask(type, point, address, impl).execute("");
		return null;
	}

	/*本类不查询*/
	@Override
	protected GeocoderBean doInBackground(String... params) {
		// Executing this base class directly therefore always delivers null.
		return null;
	}
}
