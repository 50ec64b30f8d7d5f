/*
 * Bundles what a to-do entry for a hidden item needs: the item id, a template id and name, the
 * current handling user and a rollback reason, the to-do id with two integer status values, and
 * display names for check type, title, level, type and responsible person. Every field is read and
 * written through a plain getter and setter. Several fields are declared between accessor methods,
 * which has no effect here because no field has an initializer. Integer fields start at 0 and
 * string fields at null.
 */
package com.gallarix.hxkh.Bean;

public class mhditemBean {

    String id;

    String tempId;
    String tempName;

    String nowTodoUser;

    /**
     * Null unless a caller sets it, and nothing here requires it to accompany any status value.
     */
    String rollbackReason;

    int todoObj;   //状态标志


    public String getNowTodoUser() {
        return nowTodoUser;
    }

    public void setNowTodoUser(String nowTodoUser) {
        this.nowTodoUser = nowTodoUser;
    }

    public String getRollbackReason() {
        return rollbackReason;
    }

    public void setRollbackReason(String rollbackReason) {
        this.rollbackReason = rollbackReason;
    }

    public String getTempId() {
        return tempId;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    public String getTempName() {
        return tempName;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public int getTodoStatus() {
        return todoStatus;
    }

    public void setTodoStatus(int todoStatus) {
        this.todoStatus = todoStatus;
    }

    int todoStatus;

    public int getTodoObj() {
        return todoObj;
    }

    public void setTodoObj(int todoObj) {
        this.todoObj = todoObj;
    }

    public String getTodoId() {
        return todoId;
    }

    public void setTodoId(String todoId) {
        this.todoId = todoId;
    }

    String todoId;

    String checkTypeName;
    /**
     * hiddenTitle and hiddenTitleName are stored separately, so either may be null while the other
     * is set.
     */
    String hiddenTitle;
    String hiddenDescribe;
    String hiddenTitleName;  //隐患标题名
    String hazardLevelName;
    String hazardTypeName;
    String responsiblePersonName;  //责任人名字
    /**
     * A String with no format enforced; the bean stores whatever text the caller supplies.
     */
    String discoveryTime;
    /**
     * hazardLevel and hazardLevelName are set independently, so nothing here keeps the value and
     * its display name in agreement.
     */
    String hazardLevel;
    public String getHiddenTitleName() {
        return hiddenTitleName;
    }

    public void setHiddenTitleName(String hiddenTitleName) {
        this.hiddenTitleName = hiddenTitleName;
    }

    public int getHiddenStatus() {
        return hiddenStatus;
    }

    public void setHiddenStatus(int hiddenStatus) {
        this.hiddenStatus = hiddenStatus;
    }

    int hiddenStatus;

    public String getHazardLevel() {
        return hazardLevel;
    }

    public void setHazardLevel(String hazardLevel) {
        this.hazardLevel = hazardLevel;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCheckTypeName() {
        return checkTypeName;
    }

    public void setCheckTypeName(String checkTypeName) {
        this.checkTypeName = checkTypeName;
    }

    public String getHiddenTitle() {
        return hiddenTitle;
    }

    public void setHiddenTitle(String hiddenTitle) {
        this.hiddenTitle = hiddenTitle;
    }

    public String getHiddenDescribe() {
        return hiddenDescribe;
    }

    public void setHiddenDescribe(String hiddenDescribe) {
        this.hiddenDescribe = hiddenDescribe;
    }

    public String getHazardLevelName() {
        return hazardLevelName;
    }

    public void setHazardLevelName(String hazardLevelName) {
        this.hazardLevelName = hazardLevelName;
    }

    public String getHazardTypeName() {
        return hazardTypeName;
    }

    public void setHazardTypeName(String hazardTypeName) {
        this.hazardTypeName = hazardTypeName;
    }

    public String getResponsiblePersonName() {
        return responsiblePersonName;
    }

    public void setResponsiblePersonName(String responsiblePersonName) {
        this.responsiblePersonName = responsiblePersonName;
    }

    public String getDiscoveryTime() {
        return discoveryTime;
    }

    public void setDiscoveryTime(String discoveryTime) {
        this.discoveryTime = discoveryTime;
    }
}
