/*
 * Adapts a list of TreeNode vehicle nodes to a ListView, with one row per node showing the
 * vehicle's sOwnerName in the platform's one-line item layout.
 */
package com.galravio.adapter;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/*车辆列表:每行显示车牌号*/
public class CenterVehdapter extends BaseAdapter {
	Context context;
	public List<TreeNode> listNode;

	public CenterVehdapter(Context context, Display dis, List<TreeNode> listNode) {
		this.context = context;
		this.listNode = listNode;
	}

	@Override
	public int getCount() {
		return listNode.size();
	}

	@Override
	public Object getItem(int position) {
		return listNode.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when the list recycles a row; the cast holds because the root of
		// simple_list_item_1 is a TextView.
		TextView tv = convertView == null ? (TextView) View.inflate(context, android.R.layout.simple_list_item_1, null) : (TextView) convertView;
		tv.setText(listNode.get(position).getVehcile().sOwnerName);
		return tv;
	}
}
