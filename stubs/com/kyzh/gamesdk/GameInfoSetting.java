/* Stand-in for the LeFu channel SDK (not served by any registry): called members only. */
package com.kyzh.gamesdk;

/** The game's keys for the channel; the stand-in reads only appId. */
public class GameInfoSetting {
    private final String appId;

    public GameInfoSetting(String appId, String loginKey, String payKey) { this.appId = appId; }
    public String getAppId() { return appId; }
}
