// Stand-in for the union SDK's pay request, filled by the game.
package com.elbeto.sdk.union.api;

public class PayInfo {
    private String serverPayData;
    private String productName;
    private String productId;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;

    public String getServerPayData() {
        return serverPayData;
    }

    public void setServerPayData(String serverPayData) {
        this.serverPayData = serverPayData;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }
}
