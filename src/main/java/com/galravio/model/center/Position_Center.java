/*
 * Latest reported state of one vehicle, with helpers that turn its fields into display text
 * through resources.
 */
package com.galravio.model.center;

import android.content.Context;

import com.galravio.R;

/*车辆最新位置(WGS-84)*/
public class Position_Center {
	public String ip;
	public double lat;//纬度
	public double lon;//经度
	public float dir;//方向(度)
	public double speed;//速度
	public double mile;//里程
	public boolean online;//在线
	public boolean isWarn;//报警
	public int what;//上报类型
	public String time;//时间

	/*方向名称,八个方向各占45度*/
	public static String getDirName(Context context, float dir) {
		String[] names = context.getResources().getStringArray(R.array.directions);
		// The heading is normalized into 0 to 360 and shifted by half a sector: 337.5 gives 360/45
		// = 8, which wraps to sector 0, and -90 gives 292.5/45, sector 6.
		return names[(int) (((dir % 360 + 360) % 360 + 22.5f) / 45) % 8];
	}

	public String getDir(Context context) {
		return getDirName(context, dir);
	}

	public String getSpeed(Context context) {
		return speed + context.getString(R.string.speed_unit);
	}

	public String getMile(Context context) {
		return mile + context.getString(R.string.mile_unit);
	}

	public boolean isOnline() {
		return online;
	}

	public String getState() {
		// Both coordinates exactly zero counts as not located.
		return lat != 0 || lon != 0 ? "已定位" : "未定位";
	}

	public String getVeh_State() {
		return speed > 0 ? "行驶" : "停车";
	}

	public String getWarn_State() {
		return isWarn ? "报警" : "正常";
	}

	public String getPosition_what(Context context) {
		// what must be a valid index into the position_what array.
		return context.getResources().getStringArray(R.array.position_what)[what];
	}
}
