/* Stand-in for the LeFu channel SDK (not served by any registry): called members only. */
package com.kyzh.gamesdk.bean.info;

public class PlayerInfo {
    private final String playerId;

    public PlayerInfo(String playerId) { this.playerId = playerId; }
    public String getPlayerId() { return playerId; }
}
