package com.u8.sdk;

/**
 * Stand-in for the U8 host's role data (outside code).
 */
public class UserExtraData {
    private int dataType;
    private int moneyNum;
    private String roleID;
    private long roleCTime;
    private String roleLevel;
    private String roleName;
    private int serverID;
    private String serverName;

    public void setDataType(int dataType) { this.dataType = dataType; }
    public void setMoneyNum(int moneyNum) { this.moneyNum = moneyNum; }
    public String getRoleID() { return roleID; }
    public void setRoleID(String roleID) { this.roleID = roleID; }
    public long getRoleCTime() { return roleCTime; }
    public void setRoleCTime(long roleCTime) { this.roleCTime = roleCTime; }
    public String getRoleLevel() { return roleLevel; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public int getServerID() { return serverID; }
    public void setServerID(int serverID) { this.serverID = serverID; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
}
