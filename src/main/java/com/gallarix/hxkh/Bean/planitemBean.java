/*
 * Holds one plan entry as plain fields with getters and setters, and does no checking of its own.
 * Plan status is an int, while the two confirmation statuses are strings. Every checkUserItem in
 * checkUserList carries its own int confirmStatus, separate from this entry's. Apart from
 * planStatus, which starts at 0, every field stays null until set.
 */
package com.gallarix.hxkh.Bean;

import java.util.List;

/**
 * One monthly check plan with its check list, team and confirmation states.
 */
public class planitemBean {
    String id;  //计划id
    /**
     * Kept next to id as a separate value; nothing here links the two.
     */
    String planId;
    String checkId;  //检查表id
    String confirmId;  //确认id
    String planName;  //计划名称
    String checkName;  //检查表
    String checkUserName;  //填报人
    String leaderName;  //组长
    String planDate;
    String checkDate;  //填报日期，未提交为空
    /**
     * A string, unlike planStatus and the per-member int statuses, so comparisons against it must
     * use text.
     */
    String confirmStatus;
    String nowUserConfirmStatus;  //当前用户的确认状态
    /**
     * Starts at 0 when never set.
     */
    int planStatus;
    /**
     * May be null when no members were set.
     */
    List<checkUserItem> checkUserList;  //组员

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getCheckId() {
        return checkId;
    }

    public void setCheckId(String checkId) {
        this.checkId = checkId;
    }

    public String getConfirmId() {
        return confirmId;
    }

    public void setConfirmId(String confirmId) {
        this.confirmId = confirmId;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getCheckName() {
        return checkName;
    }

    public void setCheckName(String checkName) {
        this.checkName = checkName;
    }

    public String getCheckUserName() {
        return checkUserName;
    }

    public void setCheckUserName(String checkUserName) {
        this.checkUserName = checkUserName;
    }

    public String getLeaderName() {
        return leaderName;
    }

    public void setLeaderName(String leaderName) {
        this.leaderName = leaderName;
    }

    public String getPlanDate() {
        return planDate;
    }

    public void setPlanDate(String planDate) {
        this.planDate = planDate;
    }

    public String getCheckDate() {
        return checkDate;
    }

    public void setCheckDate(String checkDate) {
        this.checkDate = checkDate;
    }

    public String getConfirmStatus() {
        return confirmStatus;
    }

    public void setConfirmStatus(String confirmStatus) {
        this.confirmStatus = confirmStatus;
    }

    public String getNowUserConfirmStatus() {
        return nowUserConfirmStatus;
    }

    public void setNowUserConfirmStatus(String nowUserConfirmStatus) {
        this.nowUserConfirmStatus = nowUserConfirmStatus;
    }

    public int getPlanStatus() {
        return planStatus;
    }

    public void setPlanStatus(int planStatus) {
        this.planStatus = planStatus;
    }

    public List<checkUserItem> getCheckUserList() {
        // Returns the stored list itself, so changes made through it show up in this entry.
        return checkUserList;
    }

    public void setCheckUserList(List<checkUserItem> checkUserList) {
        this.checkUserList = checkUserList;
    }
}
