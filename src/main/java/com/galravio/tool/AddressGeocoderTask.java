package com.galravio.tool;

import android.os.AsyncTask;

import com.baidu.mapapi.GeoPoint;

/*反向地址解析,保存本点已取得的结果;查询由子类AddressGeocoderAsyncTask完成,下面两个类型两者共用*/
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
	GeocoderBean geocoderBean;//已取得的结果

	public AddressGeocoderTask(GeocoderType type, GeoPoint point, String address) {
		this.type = type;
		this.point = point;
		this.address = address;
	}

	/*已有结果直接返回;否则异步查询,保存结果并回调impl,返回null*/
	public GeocoderBean GetAddress(final GeocoderImpl impl) {
		if (geocoderBean != null)
			return geocoderBean;
		new AddressGeocoderAsyncTask(type, point, address, new GeocoderImpl() {
			@Override
			public void GetGeoCoderBack(GeocoderBean b) {
				geocoderBean = b;
				if (impl != null)
					impl.GetGeoCoderBack(b);
			}
		}).execute("");
		return null;
	}

	/*本类不查询*/
	@Override
	protected GeocoderBean doInBackground(String... params) {
		return null;
	}
}
