/*
 * Fills one text view with details. While a Handler is registered under key 6 and a track point is
 * selected, it shows that point's playback caption. Otherwise it shows the current vehicle's plate
 * and IP, plus position details when its pc is set.
 */
package com.galravio.vehcile.info;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.galravio.R;
import com.galravio.adapter.TreeNode;
import com.galravio.handler.Handlerhelp;
import com.galravio.model.SouceModel;
import com.galravio.model.center.Position_Center;

/*车辆详情:轨迹回放界面打开时显示当前轨迹点,否则显示当前车辆*/
public class VehcileInfoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehcile_info);
		TextView text = (TextView) findViewById(R.id.vehcile_info_text);
		SouceModel soucemodel = (SouceModel) getApplication();
		// When neither branch applies, the text keeps its layout default.
		if (Handlerhelp.instance.getHandler(6) != null && soucemodel.history_Bean != null) {
			text.setText(soucemodel.history_Bean.getPlayBackMessage(this));
		} else if (soucemodel.node != null) {
			TreeNode node = soucemodel.node;
			String s = getString(R.string.bean_veh) + "：" + node.getVehcile().sOwnerName + "\n"
					+ getString(R.string.bean_ip) + "：" + node.getVehcile().sIpAddress;
			Position_Center pc = node.getPc();
			// Direction, speed and mileage come through the resource-based formatters of
			// Position_Center.
			if (pc != null)
				s += "\n" + getString(R.string.bean_lon) + "：" + pc.lon + "\n"
						+ getString(R.string.bean_lat) + "：" + pc.lat + "\n"
						+ getString(R.string.bean_direction) + "：" + pc.getDir(this) + "\n"
						+ getString(R.string.bean_speed) + "：" + pc.getSpeed(this) + "\n"
						+ getString(R.string.bean_mileage) + "：" + pc.getMile(this) + "\n"
						+ getString(R.string.bean_time) + "：" + pc.time;
			text.setText(s);
		}
	}
}
