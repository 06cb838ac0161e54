// Stand-in for the LeiDian SDK's role report.
package com.ld.sdk;

public class LdGameInfo {
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleType;
    public String level;
    public String money;
    public String partyName;
    public int powerNum;
    public int vipLevel;
}
