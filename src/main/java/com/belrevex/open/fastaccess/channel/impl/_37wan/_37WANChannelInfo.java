/*
 * Holds the channel settings parsed from the package's JSON extend info: the app key and game id
 * that gate SDK init, and a ratio string read as an integer at payment.
 */
package com.belrevex.open.fastaccess.channel.impl._37wan;

public class _37WANChannelInfo {
    private String appKey;

    private String gameId;

    private String ratio;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

}
