/*
 * Pairs a Vehcile with its latest Position_Center; pc is public and stays null until some caller
 * assigns it.
 */
package com.galravio.adapter;

import com.galravio.model.Vehcile;
import com.galravio.model.center.Position_Center;

/*车辆节点*/
public class TreeNode {
	Vehcile vehcile;
	public Position_Center pc;//最新位置

	public TreeNode(Vehcile vehcile) {
		this.vehcile = vehcile;
	}

	public Vehcile getVehcile() {
		return vehcile;
	}

	public Position_Center getPc() {
		return pc;
	}
}
