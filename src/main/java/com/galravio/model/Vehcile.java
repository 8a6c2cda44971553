/*
 * Vehicle identity: the plate text and the terminal IP that SouceModel uses as key.
 */
package com.galravio.model;

/*车辆*/
public class Vehcile {
	public String sOwnerName;//车牌号
	public String sIpAddress;//终端IP

	public Vehcile(String sOwnerName, String sIpAddress) {
		this.sOwnerName = sOwnerName;
		this.sIpAddress = sIpAddress;
	}
}
