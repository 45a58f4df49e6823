/*
 * Carries an upload response: a message, a success flag and two picture address strings, picUrl
 * and no_domain_picUrl. All four fields are public, so toString lists each as name=value by
 * reflection. A direct change to a field shows up in both its getter and that output.
 */
package com.cysato.entity;

import java.io.Serializable;
import java.lang.reflect.Field;

public class RootUpLoad implements Serializable {

    public String msg;
    public String picUrl;
    public String no_domain_picUrl;
    public boolean success;

    public String getNo_domain_picUrl() {
        return no_domain_picUrl;
    }

    public void setNo_domain_picUrl(String no_domain_picUrl) {
        this.no_domain_picUrl = no_domain_picUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean getSuccess() {
        return success;
    }

    @Override
    public String toString() {
        String str = "";
        Field[] fields = getClass().getFields();
        for (Field f : getClass().getFields()) {
            try {
                str += f.getName() + "=" + f.get(this) + "\n,";
            } catch (Exception e) {
            }
        }
        // The substring drops only the final comma, so the text ends with a newline just before
        // the closing bracket.
        return getClass().getSimpleName() + "[" + (fields.length != 0 ? str.substring(0, str.length() - 1) : str) + "]";
    }
}
