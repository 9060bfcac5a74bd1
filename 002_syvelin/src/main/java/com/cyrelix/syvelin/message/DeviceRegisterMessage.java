package com.cyrelix.syvelin.message;

/**
 * Registers this device and app; the server answers whether it knows the app, the device's index
 * and nick, and whether location use is permitted.
 */
public class DeviceRegisterMessage extends BaseMessage {
	public String Call_AppPackage = "";
	public String Call_UDID = "";
	public String Call_Platform = "";
	public int Call_OSVersion = 0;
	public String Call_NetworkOperator = "";
	public String Call_NetworkOperatorName = "";
	public String Call_PhoneBrand = "";
	public String Call_PhoneModel = "";

	public boolean Reply_AppConfirmed = false;
	public long Reply_DeviceIDX = -1;
	public boolean Reply_PermittedLocation = false;
	public String Reply_Nick = "";
}
