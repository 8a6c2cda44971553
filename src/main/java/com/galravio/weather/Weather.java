/*
 * Fetches current weather for a point over HTTP and maps the XML reply into a WeatherBean; the
 * call blocks, so it belongs off the UI thread.
 */
package com.galravio.weather;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/*查询某点(地图坐标,度)的天气*/
public class Weather {
	double lat, lon;

	public Weather(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}

	/*后台线程调用,失败返回null*/
	public WeatherBean getWeather() {
		HttpURLConnection c = null;
		try {
			//服务地址可由系统属性设置,坐标为微度
			c = (HttpURLConnection) new URL(System.getProperty("galravio.weather.url", "http://www.google.com/ig/api")
					+ "?hl=zh-cn&weather=,,," + Math.round(lat * 1e6) + "," + Math.round(lon * 1e6)).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(5000);
			if (c.getResponseCode() != 200)
				return null;
			XmlPullParser p = Xml.newPullParser();
			p.setInput(c.getInputStream(), "UTF-8");
			//每项取首次出现的data:实况在前,day_of_week取自第一天预报
			Map<String, String> m = new HashMap<String, String>();
			// Only the first element of each tag name is kept, with its data attribute or null;
			// later repeats are ignored.
			for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next())
				if (e == XmlPullParser.START_TAG && !m.containsKey(p.getName()))
					m.put(p.getName(), p.getAttributeValue(null, "data"));
			WeatherBean b = new WeatherBean();
			b.day_of_week = m.get("day_of_week");
			b.icon = m.get("icon");
			b.weather = m.get("condition");
			b.tem = m.get("temp_c");
			b.humidity = m.get("humidity");
			b.wind_condition = m.get("wind_condition");
			// A reply without a condition element counts as failure.
			return b.weather == null ? null : b;
		} catch (Exception e) {
			return null;
		} finally {
			if (c != null)
				c.disconnect();
		}
	}
}
