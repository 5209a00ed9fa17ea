/*
 * Bean for one game server, holding an id and a display name, both strings.
 */
package com.belrevex.open.fastaccess.channel;

/**
 * 游戏服务器，由fastjson填充
 */
public class ServerInfo {
	private String serverId;
	private String serverName;

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
}
