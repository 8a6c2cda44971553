/*
 * Runs track playback for a map screen and supplies the two-cell play/pause and stop grid for its
 * drawer. While the static isPlay flag is set, a main-looper runnable advances one HistoryBean
 * every STEP milliseconds. Each step moves the CarPathOverlay car, rotated to the point's heading,
 * and sends message 2 to the Handler under key 6. Pausing keeps index, so play resumes where it
 * stopped, and stopping rewinds to point 0. The adapter reads isPlay to choose icons and labels,
 * so each change of the flag is followed by notifyDataSetChanged.
 */
package com.galravio.history;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.galravio.R;
import com.galravio.handler.Handlerhelp;
import com.galravio.history.map.CarPathOverlay;
import com.galravio.main.center.map.CustomItemizedOverlay;
import com.galravio.tool.DrawableMatrix;

import java.util.List;

/*轨迹回放侧边菜单:0播放/暂停,1停止*/
public class History_MapMenu {
	/**
	 * Static, so every instance shares it and it outlives the screen; the tests reset it between
	 * runs.
	 */
	public static boolean isPlay;
	static final int STEP = 500;//每步间隔(毫秒)
	Activity act;
	MapView mv;
	List<HistoryBean> list;
	CarPathOverlay car;
	DrawableMatrix dm;
	int index;//当前点
	Handler handler = new Handler(Looper.getMainLooper());

	/*每步前进一个点,走完后通知停止*/
	Runnable step = new Runnable() {
		public void run() {
			if (!isPlay) return;
			// With 5 points and play started at index 0, ticks at 500, 1000, 1500 and 2000 ms move
			// to points 1 to 4. The tick at 2500 ms sends message 8 and schedules nothing more,
			// leaving isPlay for the receiver of that message to clear.
			if (index < list.size() - 1) {
				moveTo(++index);
				handler.postDelayed(this, STEP);
			} else {
				Handler h = Handlerhelp.instance.getHandler(6);
				if (h != null) h.sendEmptyMessage(8);
			}
		}
	};

	BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			return 2;
		}

		public Object getItem(int i) {
			return i;
		}

		public long getItemId(int i) {
			return i;
		}

		public View getView(int i, View v, ViewGroup g) {
			TextView t = v == null ? new TextView(act) : (TextView) v;
			t.setGravity(Gravity.CENTER);
			t.setCompoundDrawablesWithIntrinsicBounds(0, i == 1 ? R.drawable.history_stop
					: isPlay ? R.drawable.icon_stop_state : R.drawable.icon_play_state, 0, 0);
			t.setText(i == 1 ? R.string.history_stop : isPlay ? R.string.history_pause : R.string.history_play);
			return t;
		}
	};

	public History_MapMenu(Activity act, MapView mv, List<HistoryBean> list, Display dis,
			CarPathOverlay car, CustomItemizedOverlay itemizedOverlay) {
		this.act = act;
		this.mv = mv;
		this.list = list;
		this.car = car;
		dm = new DrawableMatrix(act);
	}

	public View getDrawerGridView(int columns) {
		GridView grid = new GridView(act);
		grid.setNumColumns(columns);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
				if (pos == 1) {
					lastStopPlay();
				} else if (isPlay) {/*暂停*/
					isPlay = false;
					handler.removeCallbacks(step);
					adapter.notifyDataSetChanged();
				} else if (!list.isEmpty()) {/*播放*/
					isPlay = true;
					// The first move comes one STEP after play is pressed, not at once.
					handler.postDelayed(step, STEP);
					adapter.notifyDataSetChanged();
				}
			}
		});
		return grid;
	}

	/*车辆移到第i点并通知界面*/
	void moveTo(int i) {
		HistoryBean b = list.get(i);
		if (car != null) {
			car.setCar(b, i, dm.setDrawable(R.drawable.icon_loc_light, b.his_dir));
		}
		mv.postInvalidate();
		Handler h = Handlerhelp.instance.getHandler(6);
		if (h != null) h.sendMessage(h.obtainMessage(2, i, 0, CarPathOverlay.toMap(b)));
	}

	/*停止播放,回到起点*/
	public void lastStopPlay() {
		isPlay = false;
		handler.removeCallbacks(step);
		index = 0;
		if (!list.isEmpty()) moveTo(0);
		adapter.notifyDataSetChanged();
	}
}
