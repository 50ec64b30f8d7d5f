/*
 * Holds one delay application as plain fields with getters and setters, and does no checking of
 * its own. The three approvers use three types that all extend PersonBean. Each therefore carries
 * only an id and a name, and the approvers differ only in the field and type that hold them. Any
 * field never set stays null.
 */
package com.gallarix.hxkh.Bean;

/**
 * A delay application for a hazard's mending, sent as JSON: the hazard id, cause, new time and the
 * three approvers.
 */
public class DelayApplyBean {
    String id;  //隐患id
    String delayMendCause;  //延期原因
    /**
     * Kept as text; no format is checked or parsed here.
     */
    String delayMendTime;  //延期时间
    SafetyDeptBean safetyDept;  //安环部
    SafetyLeadBean safetyLead;  //分管安全领导
    UnitLeadBean unitLead;  //单位负责人

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDelayMendCause() {
        return delayMendCause;
    }

    public void setDelayMendCause(String delayMendCause) {
        this.delayMendCause = delayMendCause;
    }

    public String getDelayMendTime() {
        return delayMendTime;
    }

    public void setDelayMendTime(String delayMendTime) {
        this.delayMendTime = delayMendTime;
    }

    public SafetyDeptBean getSafetyDept() {
        return safetyDept;
    }

    public void setSafetyDept(SafetyDeptBean safetyDept) {
        this.safetyDept = safetyDept;
    }

    public SafetyLeadBean getSafetyLead() {
        return safetyLead;
    }

    public void setSafetyLead(SafetyLeadBean safetyLead) {
        this.safetyLead = safetyLead;
    }

    public UnitLeadBean getUnitLead() {
        return unitLead;
    }

    public void setUnitLead(UnitLeadBean unitLead) {
        this.unitLead = unitLead;
    }

    /** One approver as the delay application names it. */
    public static class PersonBean {
        /**
         * Approver id and display name; both stay null until set.
         */
        String id;
        String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * The three subclasses add no members; their only use is giving each approver field a distinct
     * type.
     */
    public static class SafetyDeptBean extends PersonBean {
    }

    public static class SafetyLeadBean extends PersonBean {
    }

    public static class UnitLeadBean extends PersonBean {
    }
}
