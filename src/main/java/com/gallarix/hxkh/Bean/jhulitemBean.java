/*
 * Holds one record tied to a hidden item id: an amount, one user with id, name and department, a
 * cause, and a list of basis files, each given by id and name. Values pass in and out unchanged
 * through getters and setters.
 */
package com.gallarix.hxkh.Bean;

import java.util.ArrayList;

public class jhulitemBean {

    String hiddenId;  //隐患id
    /**
     * Kept as a String, so nothing here parses it or checks that it is a number, and any
     * arithmetic must convert it first.
     */
    String jhAmount;  //计汇金额
    String jhUserId;  //企业负责人 单位负责人 部门负责人
    String jhUserName;
    String jhUserDeptId;
    String jhUserDeptName;
    String jhCause;   //计汇原因

    public ArrayList<jhGistListBean> getJhGistList() {
        return jhGistList;
    }

    public void setJhGistList(ArrayList<jhGistListBean> jhGistList) {
        this.jhGistList = jhGistList;
    }

    ArrayList<jhGistListBean> jhGistList;  // 依据文件

    /**
     * A non-static inner class, so each instance needs an enclosing jhulitemBean and is built as
     * outer.new jhGistListBean(). Its public fields can also be read and written directly, without
     * the accessors.
     */
    public class jhGistListBean{
        public String id;
        public String gistName;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getGistName() {
            return gistName;
        }

        public void setGistName(String gistName) {
            this.gistName = gistName;
        }
    }

    public String getJhCause() {
        return jhCause;
    }

    public void setJhCause(String jhCause) {
        this.jhCause = jhCause;
    }

    public String getHiddenId() {
        return hiddenId;
    }

    public void setHiddenId(String hiddenId) {
        this.hiddenId = hiddenId;
    }

    public String getJhUserId() {
        return jhUserId;
    }

    public void setJhUserId(String jhUserId) {
        this.jhUserId = jhUserId;
    }

    public String getJhUserName() {
        return jhUserName;
    }

    public void setJhUserName(String jhUserName) {
        this.jhUserName = jhUserName;
    }

    public String getJhUserDeptId() {
        return jhUserDeptId;
    }

    public void setJhUserDeptId(String jhUserDeptId) {
        this.jhUserDeptId = jhUserDeptId;
    }

    public String getJhUserDeptName() {
        return jhUserDeptName;
    }

    public void setJhUserDeptName(String jhUserDeptName) {
        this.jhUserDeptName = jhUserDeptName;
    }

    public String getJhAmount() {
        return jhAmount;
    }

    public void setJhAmount(String jhAmount) {
        this.jhAmount = jhAmount;
    }
}
