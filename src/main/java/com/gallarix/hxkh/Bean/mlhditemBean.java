/*
 * Stores each choice for check type, hidden title, hazard level and hazard type twice, as an id
 * and as a name, in fields that are set separately. A caller must therefore update both fields of
 * a pair to keep them consistent. All access goes through plain getters and setters with no
 * checks, and the date and person fields are free text strings.
 */
package com.gallarix.hxkh.Bean;

import java.util.ArrayList;

/**
 * Holder for a hidden item as it is entered, carrying both ids and display names. Fields that are
 * never set stay null, except hiddenPictures, which starts empty.
 */
public class mlhditemBean {
    String checkName;  //隐患排查活动名称
    String checkUnit;  //执行人
    /**
     * Held as a String with no format check, like the other text fields.
     */
    String discoveryTime;  //发现日期

    String responsiblePerson;  //责任人
    String hiddenTitle;  //隐患标题
    String hiddenDescribe;  //隐患描述
    /**
     * checkType holds the id and CheckTypeName the name, and setting one leaves the other as it
     * was.
     */
    String checkType;  //检查类型id
    /**
     * The field name starts with a capital letter, so setCheckTypeName can assign it without
     * this., because its parameter checkTypeName differs in case. If the field were renamed to
     * checkTypeName, that bare assignment would set the parameter to itself and leave the field
     * unchanged.
     */
    String CheckTypeName;  //检查类型名称
    String hiddenTitleName;  //隐患标题名称
    ArrayList<String> hiddenPictures = new ArrayList<>();  //隐患图片
    String hazardLevel;  //隐患等级id
    String hazardLevelName;  //隐患等级名称
    String hazardType;  //隐患type
    String hazardTypeName;  //隐患type名称

    public String getCheckName() {
        return checkName;
    }

    public void setCheckName(String checkName) {
        this.checkName = checkName;
    }

    public String getCheckUnit() {
        return checkUnit;
    }

    public void setCheckUnit(String checkUnit) {
        this.checkUnit = checkUnit;
    }

    public String getResponsiblePerson() {
        return responsiblePerson;
    }

    public void setResponsiblePerson(String responsiblePerson) {
        this.responsiblePerson = responsiblePerson;
    }

    /**
     * Returns the stored list itself, so adding pictures through the returned reference changes
     * this bean directly.
     */
    public ArrayList<String> getHiddenPictures() {
        return hiddenPictures;
    }

    /**
     * Replaces the list rather than copying into it. Passing null undoes the empty default, and
     * the caller keeps sharing the list it passed.
     */
    public void setHiddenPictures(ArrayList<String> hiddenPictures) {
        this.hiddenPictures = hiddenPictures;
    }

    public String getCheckTypeName() {
        return CheckTypeName;
    }

    public void setCheckTypeName(String checkTypeName) {
        CheckTypeName = checkTypeName;
    }

    public String getCheckType() {
        return checkType;
    }

    public void setCheckType(String checkType) {
        this.checkType = checkType;
    }

    public String getDiscoveryTime() {
        return discoveryTime;
    }

    public void setDiscoveryTime(String discoveryTime) {
        this.discoveryTime = discoveryTime;
    }

    public String getHazardLevel() {
        return hazardLevel;
    }

    public void setHazardLevel(String hazardLevel) {
        this.hazardLevel = hazardLevel;
    }

    public String getHazardLevelName() {
        return hazardLevelName;
    }

    public void setHazardLevelName(String hazardLevelName) {
        this.hazardLevelName = hazardLevelName;
    }

    public String getHazardType() {
        return hazardType;
    }

    public void setHazardType(String hazardType) {
        this.hazardType = hazardType;
    }

    public String getHazardTypeName() {
        return hazardTypeName;
    }

    public void setHazardTypeName(String hazardTypeName) {
        this.hazardTypeName = hazardTypeName;
    }

    public String getHiddenDescribe() {
        return hiddenDescribe;
    }

    public void setHiddenDescribe(String hiddenDescribe) {
        this.hiddenDescribe = hiddenDescribe;
    }

    public String getHiddenTitle() {
        return hiddenTitle;
    }

    public void setHiddenTitle(String hiddenTitle) {
        this.hiddenTitle = hiddenTitle;
    }

    public String getHiddenTitleName() {
        return hiddenTitleName;
    }

    public void setHiddenTitleName(String hiddenTitleName) {
        this.hiddenTitleName = hiddenTitleName;
    }
}
