package com.welderex.framework.repo.network.pojo;

/**
 * What every answer of the app's servers holds: its state (1 for success) and a message.
 */
public class AppBaseRequestBean {

    /**
     * An answer with no state keeps 0, which reads as not successful.
     */
    private int state;
    private String msg;

    public AppBaseRequestBean() {
    }

    public AppBaseRequestBean(int state, String msg) {
        this.state = state;
        this.msg = msg;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
