package com.cmcc.sso.utils;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.proxy.SsoUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Tells the operator of a SIM by the MCC+MNC at the head of its IMSI. The served operator is CMCC.
 */
public class SimOperatorHelper {

	private static final List<String> CMCC = Arrays.asList("46000", "46002", "46004", "46007", "46008");
	private static final List<String> CUCC = Arrays.asList("46001", "46006", "46009");
	private static final List<String> CTCC = Arrays.asList("46003", "46005", "46011");

	private final Context context;

	public SimOperatorHelper(Context context) {
		this.context = context;
	}

	private static boolean isOf(List<String> operator, String imsi) {
		// null or anything shorter than five characters matches no operator.
		return imsi != null && imsi.length() >= 5 && operator.contains(imsi.substring(0, 5));
	}

	public static boolean isCmcc(String imsi) {
		return isOf(CMCC, imsi);
	}

	public static boolean isCucc(String imsi) {
		return isOf(CUCC, imsi);
	}

	public static boolean isCtcc(String imsi) {
		return isOf(CTCC, imsi);
	}

	public static boolean isMatchedOperator(String imsi) {
		return isCmcc(imsi);
	}

	/**
	 * The IMSI of a SIM index in an IMSI list: 0 is the only SIM, 1 and 2 are the slots; null when there is none.
	 */
	public static String getImsiOfSim(String imsiList, int simIndex) {
		String[] imsis = imsiList.split(",");
		// Example: list "a,b" with index 2 gives "b"; indexes 0 and 1 both read the first entry.
		int i = simIndex > 0 ? simIndex - 1 : 0;
		// Negative indexes, indexes past the list and empty entries give null.
		return simIndex >= 0 && i < imsis.length && !TextUtils.isEmpty(imsis[i]) ? imsis[i] : null;
	}

	/**
	 * One SIM: 0 when it matches, else -1. Two SIMs: 1 for the first, 2 for the second, 3 for
	 * both, -1 for none.
	 */
	public int getSimIndex() {
		String imsiList = SsoUtils.getImsiList(context);
		if (TextUtils.isEmpty(imsiList)) {
			return -1;
		}
		// split drops trailing empty entries, so "x," counts as one SIM.
		String[] imsis = imsiList.split(",");
		if (imsis.length == 1) {
			return isMatchedOperator(imsis[0]) ? 0 : -1;
		}
		// Slot 1 adds 1 and slot 2 adds 2; entries past the second are ignored.
		int index = (isMatchedOperator(imsis[0]) ? 1 : 0) + (isMatchedOperator(imsis[1]) ? 2 : 0);
		return index == 0 ? -1 : index;
	}

	/**
	 * The first matching slot, 1 or 2, else -1.
	 */
	public int getPreferredSimIndex() {
		int index = getSimIndex();
		// When both slots match (3), slot 1 is preferred.
		return index == 3 ? 1 : (index > 0 ? index : -1);
	}

	/**
	 * Whether the default data SIM is of the served operator.
	 */
	public boolean isSupported() {
		String imsi = SsoUtils.getDefaultImsi(context);
		// Falls back to the single IMSI when the default one is empty.
		if (TextUtils.isEmpty(imsi)) {
			imsi = SsoUtils.getImsi(context);
		}
		return isMatchedOperator(imsi);
	}
}
