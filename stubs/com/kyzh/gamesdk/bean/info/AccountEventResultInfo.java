/* Stand-in for the LeFu channel SDK (not served by any registry): called members only. */
package com.kyzh.gamesdk.bean.info;

/** An account event: 1000 login, 1001 login failed, 1003 account switched, 1006 logged out. */
public class AccountEventResultInfo {
    private final int eventType;
    private final PlayerInfo playerInfo;

    public AccountEventResultInfo(int eventType, PlayerInfo playerInfo) {
        this.eventType = eventType;
        this.playerInfo = playerInfo;
    }

    public int getEventType() { return eventType; }
    public PlayerInfo getPlayerInfo() { return playerInfo; }
}
