/*
 * Holds one check-list row as plain mutable state: names for a risk, its source, a step, a hazard
 * factor and a control measure, plus two integer results. Each field is read and written through
 * its own getter and setter, with no checks or conversion.
 */
package com.gallarix.hxkh.Bean;

public class checkItemBean {
    String id;
    String tableName;  //表名 专业检
    String riskName;  //风险点
    String sourceName;  //风险源
    String stepName;  //风险源步骤
    String factorsName;  //危险因素 （隐患项）
    String measuresName;  //管控措施 (管控建议)
    /**
     * Stored as an int with no range check, so an object that is never given a value reads 0 here.
     */
    int measuresStatus;  //检查结果
    /**
     * id and ccmId are separate strings that nothing here links or requires, so both stay null
     * until set.
     */
    String ccmId;
    /**
     * Like measuresStatus, an unset confirmStatus reads 0, so callers cannot tell an unset status
     * from an explicit 0.
     */
    int confirmStatus;

    public int getConfirmStatus() {
        return confirmStatus;
    }

    public void setConfirmStatus(int confirmStatus) {
        this.confirmStatus = confirmStatus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getRiskName() {
        return riskName;
    }

    public void setRiskName(String riskName) {
        this.riskName = riskName;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getStepName() {
        return stepName;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public String getFactorsName() {
        return factorsName;
    }

    public void setFactorsName(String factorsName) {
        this.factorsName = factorsName;
    }

    public String getMeasuresName() {
        return measuresName;
    }

    public void setMeasuresName(String measuresName) {
        this.measuresName = measuresName;
    }

    public String getCcmId() {
        return ccmId;
    }

    public void setCcmId(String ccmId) {
        this.ccmId = ccmId;
    }

    public int getMeasuresStatus() {
        return measuresStatus;
    }

    public void setMeasuresStatus(int measuresStatus) {
        this.measuresStatus = measuresStatus;
    }
}
