package com.galravio.tool;

/*反向地址解析结果*/
public class GeocoderBean {
	public String address;//地址
	public String business;//商圈
}
