/*
 * Holds two ServerInfo lists, the user's servers and all servers. Both are converted once, at
 * construction, from the fastjson JSONObjects the caller passes in.
 */
package com.belrevex.open.fastaccess.channel;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器列表：用户选过的服务器（最近的在前）与全部服务器
 */
public class ServerInfos {
	private List<ServerInfo> userServerList;
	private List<ServerInfo> serverList;

	public ServerInfos(List<JSONObject> userServerList, List<JSONObject> serverList) {
		this.userServerList = toServerInfos(userServerList);
		this.serverList = toServerInfos(serverList);
	}

	private static List<ServerInfo> toServerInfos(List<JSONObject> jsonList) {
		List<ServerInfo> list = new ArrayList<ServerInfo>();
		// A null input gives an empty list, so neither getter ever returns null.
		if (jsonList != null) {
			for (JSONObject json : jsonList) {
				// toJavaObject maps each object's keys onto ServerInfo's properties by name.
				list.add(json.toJavaObject(ServerInfo.class));
			}
		}
		return list;
	}

	public List<ServerInfo> getUserServerList() {
		return userServerList;
	}

	public List<ServerInfo> getServerList() {
		return serverList;
	}
}
