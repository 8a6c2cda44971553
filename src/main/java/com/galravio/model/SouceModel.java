/*
 * Application object holding the state shared between screens: selected vehicles and latest
 * positions keyed by terminal IP, the history track, the point and vehicle being viewed, and the
 * activities to finish on termination.
 */
package com.galravio.model;

import android.app.Activity;
import android.app.Application;

import com.galravio.adapter.TreeNode;
import com.galravio.history.HistoryBean;
import com.galravio.model.center.FieldSet_Center;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;

/*应用共享数据,由其它界面填入*/
public class SouceModel extends Application {
	public static String apikey = "";//地图授权Key,未配置
	/**
	 * A LinkedHashMap keeps vehicles in the order they were selected.
	 */
	public LinkedHashMap<String, TreeNode> selectedVeh = new LinkedHashMap<String, TreeNode>();//选中的车辆,键:IP
	public Hashtable<String, FieldSet_Center> center_data = new Hashtable<String, FieldSet_Center>();//车辆最新位置,键:IP
	public List<HistoryBean> history_list = new ArrayList<HistoryBean>();//历史轨迹
	public HistoryBean history_Bean;//当前查看的轨迹点
	public TreeNode node;//当前查看的车辆
	List<Activity> activities = new ArrayList<Activity>();

	public Hashtable<String, FieldSet_Center> getCenter_data() {
		return center_data;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/*退出:关闭所有界面*/
	@Override
	public void onTerminate() {
		// Finishes every registered activity, then clears the list so none is finished twice.
		for (Activity activity : activities)
			activity.finish();
		activities.clear();
		super.onTerminate();
	}

	public void removedAllHistoryList() {
		history_list.clear();
	}

	public void removeSelectedVeh(String ip) {
		selectedVeh.remove(ip);
	}
}
