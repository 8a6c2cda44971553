/*
 * Does reverse geocoding off the UI thread. It queries a JSON geocoder with the point in degrees,
 * then hands an address and business area, or null on any failure, to the GeocoderImpl on the UI
 * thread.
 */
package com.galravio.tool;

import com.baidu.mapapi.GeoPoint;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/*后台反向地址解析,结果(失败或无结果为null)在UI线程交给GeocoderImpl;类型继承自AddressGeocoderTask*/
public class AddressGeocoderAsyncTask extends AddressGeocoderTask {
	GeocoderImpl impl;

	public AddressGeocoderAsyncTask(GeocoderType type, GeoPoint point, String address, GeocoderImpl impl) {
		super(type, point, address);
		this.impl = impl;
	}

	@Override
	protected GeocoderBean doInBackground(String... params) {
		// Only coordinate-to-address lookups that have a point are served; every other case yields
		// null.
		if (type != GeocoderType.LocationGeocoder || point == null)
			return null;
		HttpURLConnection c = null;
		try {
			//服务地址可由系统属性设置,坐标为度
			c = (HttpURLConnection) new URL(System.getProperty("galravio.geocoder.url", "http://api.map.baidu.com/geocoder")
					+ "?output=json&location=" + point.getLatitudeE6() / 1e6 + "," + point.getLongitudeE6() / 1e6).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(5000);
			if (c.getResponseCode() != 200)
				return null;
			// The \A delimiter reads the whole body as one token; an empty body throws, ends in
			// the catch and returns null.
			JSONObject o = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
			JSONObject r = o.optJSONObject("result");
			if (!"OK".equals(o.optString("status")) || r == null || r.optString("formatted_address").length() == 0)
				return null;
			GeocoderBean b = new GeocoderBean();
			b.address = r.optString("formatted_address");
			b.business = r.optString("business");
			return b;
		} catch (Exception e) {
			return null;
		} finally {
			if (c != null)
				c.disconnect();
		}
	}

	@Override
	protected void onPostExecute(GeocoderBean result) {
		if (impl != null)
			impl.GetGeoCoderBack(result);
	}
}
