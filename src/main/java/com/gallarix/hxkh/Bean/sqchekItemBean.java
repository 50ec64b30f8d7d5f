/*
 * Holds one approver of a delay application as the role, name and int status, with plain
 * accessors.
 */
package com.gallarix.hxkh.Bean;

/**
 * One approver of a delay application.
 */
public class sqchekItemBean {
    String auditName;  //审核角色
    String affirmUserName;  //审核人
    /**
     * An int left unset reads 0, which is neither listed status.
     */
    int affirmStatus;  //1 待确认 2 已确认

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
}
