/*
 * Starts a loopback HTTP server on a free port and publishes its two endpoint URLs as system
 * properties, so start must run before anything reads them. Each request is parsed, range-checked
 * and answered from the places.txt row nearest by squared latitude and cosine-scaled longitude
 * difference. Any runtime exception while building the reply, including one from an empty place
 * list, yields 400.
 */
package com.galravio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 代替反向地址解析和天气两个web服务(测试用),按places.txt回答离请求点最近的地点,请求格式错误回400。
 * 地址:/geocoder?output=json&location=纬度,经度(度) -> {"status":"OK","result":{"formatted_address":..,"business":..}}
 * 天气:/weather?weather=,,,纬度E6,经度E6 -> xml_api_reply,各项为<名 data="值"/>
 */
public class WebServiceStub {
	HttpServer server;
	List<String[]> places = new ArrayList<>();//各行按|分开的字段

	/*在127.0.0.1空闲端口启动,并把两个服务地址属性指向本桩*/
	public static WebServiceStub start() {
		WebServiceStub s = new WebServiceStub();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(WebServiceStub.class.getResourceAsStream("places.txt"), StandardCharsets.UTF_8))) {
			for (String l; (l = r.readLine()) != null;)
				if (!l.startsWith("#") && !l.isBlank())
					s.places.add(l.split("\\|"));
			s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.server.createContext("/geocoder", x -> s.answer(x, true));
		s.server.createContext("/weather", x -> s.answer(x, false));
		s.server.start();
		String u = "http://127.0.0.1:" + s.server.getAddress().getPort();
		System.setProperty("galravio.geocoder.url", u + "/geocoder");
		System.setProperty("galravio.weather.url", u + "/weather");
		return s;
	}

	public void stop() {
		server.stop(0);//地址仍指向本机,之后的请求失败
	}

	void answer(HttpExchange x, boolean geo) throws IOException {
		int code = 200;
		String body;
		try {
			Map<String, String> q = new HashMap<>();
			for (String kv : String.valueOf(x.getRequestURI().getRawQuery()).split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
			String[] v = q.get(geo ? "location" : "weather").split(",", -1);
			if (v.length != (geo ? 2 : 5))
				throw new IllegalArgumentException();
			double lat = geo ? Double.parseDouble(v[0]) : Long.parseLong(v[3]) / 1e6, lon = geo ? Double.parseDouble(v[1]) : Long.parseLong(v[4]) / 1e6;
			if (!(Math.abs(lat) <= 90 && Math.abs(lon) <= 180))
				throw new IllegalArgumentException();
			String[] p = null;//最近的地点
			double best = Double.MAX_VALUE;
			for (String[] f : places) {
				double a = Double.parseDouble(f[0]) - lat, o = (Double.parseDouble(f[1]) - lon) * Math.cos(Math.toRadians(lat));
				if (a * a + o * o < best) {
					best = a * a + o * o;
					p = f;
				}
			}
			body = geo ? "{\"status\":\"OK\",\"result\":{\"formatted_address\":" + js(p[2]) + ",\"business\":" + js(p[3]) + "}}"
					: "<?xml version=\"1.0\" encoding=\"UTF-8\"?><xml_api_reply><weather><current_conditions>" + xa("condition", p[6]) + xa("temp_c", p[7])
							+ xa("humidity", p[8]) + xa("icon", p[5]) + xa("wind_condition", p[9]) + "</current_conditions><forecast_conditions>"
							+ xa("day_of_week", p[4]) + "</forecast_conditions></weather></xml_api_reply>";
		} catch (RuntimeException e) {
			code = 400;
			body = "bad request";
		}
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", (code != 200 ? "text/plain" : geo ? "application/json" : "text/xml") + "; charset=utf-8");
		x.sendResponseHeaders(code, b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	static String js(String s) {
		return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	static String xa(String name, String v) {
		return "<" + name + " data=\"" + v.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;") + "\"/>";
	}
}
