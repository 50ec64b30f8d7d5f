package com.gallarix.hxkh.Bean;

import java.util.ArrayList;

public class jhitemBean {
    String id;
    String jhYearMonth;   //计汇年月
    String jhName;   //计汇描述
    String jhCause;   //计汇原因
    String jhStatus;   //计汇状态
    /**
     * The setter stores the list reference it is given and the getter returns that same list, so
     * an edit made through either side is seen by the other. The list is null until it is set.
     */
    ArrayList<String> jhUserList;  //企业负责人 单位负责人 部门负责人
    ArrayList<String> jhGistList;   // 依据文件
    String nextAffirmUserName;
    int nextTodoStatus;
    String todoId;
    String todoStatus;

    public int getNextTodoStatus() {
        return nextTodoStatus;
    }

    public void setNextTodoStatus(int nextTodoStatus) {
        this.nextTodoStatus = nextTodoStatus;
    }

    public String getNextAffirmUserName() {
        return nextAffirmUserName;
    }

    public void setNextAffirmUserName(String nextAffirmUserName) {
        this.nextAffirmUserName = nextAffirmUserName;
    }

    public String getTodoId() {
        return todoId;
    }

    public void setTodoId(String todoId) {
        this.todoId = todoId;
    }

    public String getTodoStatus() {
        return todoStatus;
    }

    public void setTodoStatus(String todoStatus) {
        this.todoStatus = todoStatus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJhYearMonth() {
        return jhYearMonth;
    }

    public void setJhYearMonth(String jhYearMonth) {
        this.jhYearMonth = jhYearMonth;
    }

    public String getJhName() {
        return jhName;
    }

    public void setJhName(String jhName) {
        this.jhName = jhName;
    }

    public String getJhCause() {
        return jhCause;
    }

    public void setJhCause(String jhCause) {
        this.jhCause = jhCause;
    }

    public String getJhStatus() {
        return jhStatus;
    }

    public void setJhStatus(String jhStatus) {
        this.jhStatus = jhStatus;
    }

    public ArrayList<String> getJhUserList() {
        return jhUserList;
    }

    public void setJhUserList(ArrayList<String> jhUserList) {
        this.jhUserList = jhUserList;
    }

    public ArrayList<String> getJhGistList() {
        return jhGistList;
    }

    public void setJhGistList(ArrayList<String> jhGistList) {
        this.jhGistList = jhGistList;
    }
}
