package com.welderex.framework.repo.network.pojo;

import org.json.JSONObject;

import java.util.Map;

/**
 * The pay server's answer to an order: the order's id and what the pay channel is opened with
 * ("content", the channel's order text).
 */
public class AppOrderBean extends AppBaseRequestBean {

    private String order_id;
    /**
     * The JSON's "data" object comes out through getOrderData, not a getter of its own name.
     */
    private Map<String, Object> data;

    public String getOrderId() {
        return order_id;
    }

    /** The order's data as JSON; null when the server sent none. */
    public JSONObject getOrderData() {
        // Each call makes a new JSONObject from the map, so changes to it do not reach data.
        return data == null ? null : new JSONObject(data);
    }
}
