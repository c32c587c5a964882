/*
 * Groups four string-array fields for drug line items; its constructor takes a JSONObject.
 */
package com.tellerio.yizhengtong.data;

import org.json.JSONObject;

public class DrugInfo {
	private String[] commodityInfo;
	private String[] unitPrice;
	private String[] productNum;
	private String[] totalPrice;
	public DrugInfo(JSONObject json) {
	}
}
