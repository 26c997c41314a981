package com.welderex.framework.repo.network.pojo;

import com.welderex.framework.repo.db.pojo.AppOrderInfo;

import java.util.List;

/**
 * The pay server's answer to an order query: the user's orders that it has confirmed paid.
 */
public class AppOrderListBean extends AppBaseRequestBean {

    /**
     * Null when not set; there is no setter.
     */
    private List<AppOrderInfo> orders;

    public List<AppOrderInfo> getOrders() {
        return orders;
    }
}
