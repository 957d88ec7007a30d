package com.cmcc.sso.model;

/**
 * One SIM card: its IMSI, subscription id and slot (simId), and the slot of the data SIM.
 */
public class SimInfo {

	/**
	 * Shared by all instances; -1 until setDefaultDataSim is called.
	 */
	private static int defaultDataSim = -1;

	private String imsi;
	private String subId;
	private int simId;

	public static int getDefaultDataSim() {
		return defaultDataSim;
	}

	public static void setDefaultDataSim(int simId) {
		defaultDataSim = simId;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getSubId() {
		return subId;
	}

	public void setSubId(String subId) {
		this.subId = subId;
	}

	public int getSimId() {
		return simId;
	}

	/**
	 * The slot index is what getSimId returns.
	 */
	public void setSlotIndex(int slotIndex) {
		this.simId = slotIndex;
	}
}
