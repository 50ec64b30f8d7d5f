/*
 * Holds one approval step as the role, approver, status and last update time, with plain accessors
 * and no logic.
 */
package com.gallarix.hxkh.Bean;

/**
 * One approval step of a jh entry.
 */
public class jhaffirmitemBean {
    String auditName;  //审核角色
    String affirmUserName;  //审核人
    int affirmStatus;  //2 已确认
    /**
     * Kept as text exactly as set; no parsing is done.
     */
    String updateTime;

    public String getAuditName() {
        return auditName;
    }

    public void setAuditName(String auditName) {
        this.auditName = auditName;
    }

    public String getAffirmUserName() {
        return affirmUserName;
    }

    public void setAffirmUserName(String affirmUserName) {
        this.affirmUserName = affirmUserName;
    }

    public int getAffirmStatus() {
        return affirmStatus;
    }

    public void setAffirmStatus(int affirmStatus) {
        this.affirmStatus = affirmStatus;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
