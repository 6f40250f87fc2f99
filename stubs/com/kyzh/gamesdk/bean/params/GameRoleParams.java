/* Stand-in for the LeFu channel SDK (not served by any registry): called members only. */
package com.kyzh.gamesdk.bean.params;

public class GameRoleParams {
    private int reportId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String power;
    private String serverId;
    private String serverName;

    public int getReportId() { return reportId; }
    public void setReportId(int reportId) { this.reportId = reportId; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getRoleLevel() { return roleLevel; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public String getPower() { return power; }
    public void setPower(String power) { this.power = power; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
}
