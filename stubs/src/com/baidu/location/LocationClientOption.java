// Stand-in for the Baidu location SDK's LocationClientOption: whether the GPS provider is used
// besides the network provider, and the interval in ms asked of the providers' updates.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** Fixes come from LocationManager as they are; no coordinate system is converted. */
	public void setCoorType(String coorType) {
	}

	/** The address of a fix is always looked up. */
	public void setAddrType(String addrType) {
	}
}
