/*
 * Parses a server reply once, in the constructor, and exposes the flag, msg and data. data keeps
 * the raw JSON text of the data member, or "{}" when that member is absent or null.
 */
package com.eldaria.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 解析服务器应答 {"flag":n,"msg":"...","data":{...}}；读不出的应答 flag 为 -1
 */
public class ResultManager {
	private int flag = -1;
	private String msg = "";
	private String data = "{}";

	public ResultManager(String response) {
		try {
			JsonObject json = JsonParser.parseString(response).getAsJsonObject();
			flag = json.get("flag").getAsInt();
			JsonElement m = json.get("msg");
			msg = m == null || m.isJsonNull() ? "" : m.getAsString();
			JsonElement d = json.get("data");
			data = d == null || d.isJsonNull() ? "{}" : d.toString();
		} catch (RuntimeException e) {
			// flag is reset even when the failure came after it was read, for example when msg is
			// an object. msg and data then keep whatever they held at that point.
			flag = -1;
		}
	}

	public int getFlag() {
		return flag;
	}

	public String getMsg() {
		return msg;
	}

	public String getData() {
		return data;
	}
}
