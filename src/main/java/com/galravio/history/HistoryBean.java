/*
 * One recorded track point with WGS-84 coordinates, heading, speed and time; getPlayBackMessage
 * builds the playback caption from localized labels and names the heading through
 * Position_Center.getDirName.
 */
package com.galravio.history;

import android.content.Context;

import com.galravio.R;
import com.galravio.model.center.Position_Center;

/*历史轨迹中的一个点*/
public class HistoryBean {
	public double his_latitude;//纬度(WGS-84)
	public double his_longitude;//经度(WGS-84)
	public float his_dir;//方向
	public double his_speed;//速度
	public String his_time;//时间

	/*轨迹回放上方显示的信息*/
	public String getPlayBackMessage(Context context) {
		return context.getString(R.string.bean_time) + "：" + his_time + "\n"
				+ context.getString(R.string.bean_speed) + "：" + his_speed + context.getString(R.string.speed_unit) + "  "
				+ context.getString(R.string.bean_direction) + "：" + Position_Center.getDirName(context, his_dir);
	}
}
