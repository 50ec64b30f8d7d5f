package com.gallarix.hxkh.Bean;

/**
 * One member of a check plan, with the team leader and the member's confirmation.
 */
public class checkUserItem {
    String name;  //组员
    String leaderName;  //组长
    int confirmStatus;  //1 待检查 2 待确认 3 已确认
    String confirmTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLeaderName() {
        return leaderName;
    }

    public void setLeaderName(String leaderName) {
        this.leaderName = leaderName;
    }

    public int getConfirmStatus() {
        return confirmStatus;
    }

    public void setConfirmStatus(int confirmStatus) {
        this.confirmStatus = confirmStatus;
    }

    public String getConfirmTime() {
        return confirmTime;
    }

    public void setConfirmTime(String confirmTime) {
        this.confirmTime = confirmTime;
    }
}
