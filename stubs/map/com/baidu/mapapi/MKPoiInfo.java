// Stand-in for the map SDK's MKPoiInfo.
package com.baidu.mapapi;

public class MKPoiInfo {
	public String name, address, city, phoneNum, postCode;
	public GeoPoint pt;
}
