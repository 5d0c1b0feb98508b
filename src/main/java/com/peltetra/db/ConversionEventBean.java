/*
 * Plain holder for one conversion event; isSameEvent compares all three fields by value.
 */
package com.peltetra.db;

import android.text.TextUtils;

/**
 * 一条转化事件：用户、时间、事件类型
 */
public class ConversionEventBean {

    private String uid;
    private String time;
    private int event;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    /** uid、time、event 都相同即为同一事件 */
    public boolean isSameEvent(ConversionEventBean other) {
        // TextUtils.equals treats two nulls as equal, so beans with unset uid and time still match
        // when their event matches.
        return other != null
                && TextUtils.equals(uid, other.uid)
                && TextUtils.equals(time, other.time)
                && event == other.event;
    }
}
