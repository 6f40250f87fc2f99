/*
 * Carries one payment request from the game to a plugin's pay: the server pay data plus optional
 * product and role fields, as plain getters and setters with no checks or defaults of its own.
 */
package com.elbeto.sdk.union.api;

/**
 * What the game hands to pay. serverPayData is the JSON of the game's server (amount, cpOrderId,
 * callbackUrl); the role fields may be left empty.
 */
public class PayInfo {
    /**
     * The plugin tests expect an empty value to fail the payment, and amount, cpOrderId and
     * callbackUrl to become the channel's money, order and notify URL, with cpOrderId also sent as
     * the extension.
     */
    private String serverPayData;
    /**
     * Left null, the tests expect the plugin to send product id "1" and a default product name
     * instead.
     */
    private String productId;
    private String productName;
    private String roleId;
    /**
     * In the tests, a role level and name set here win over the last reported role, while role id
     * and server come from that report.
     */
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;

    public String getServerPayData() { return serverPayData; }
    public void setServerPayData(String serverPayData) { this.serverPayData = serverPayData; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getRoleLevel() { return roleLevel; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
}
