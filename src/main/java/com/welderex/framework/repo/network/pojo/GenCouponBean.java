package com.welderex.framework.repo.network.pojo;

import java.util.List;

/**
 * A coupon that the pay server made for a limited-time offer ([list] when it made several, and
 * [applylist] the grants it is limited to); kept as JSON under the key-value 1203.
 */
public class GenCouponBean extends AppBaseRequestBean {

    private String nid;
    private String grant;
    /**
     * Boolean and Integer rather than primitives: null tells a missing value from false or 0.
     */
    private Boolean unlimited;
    private Integer quantity;
    private String appcoupon;
    private String applyall;
    /**
     * The nested lists reuse this class, so each entry also carries the base's state and msg.
     */
    private List<GenCouponBean> applylist;
    private List<GenCouponBean> list;

    public String getNid() {
        return nid;
    }

    public String getGrant() {
        return grant;
    }

    public Boolean getUnlimited() {
        return unlimited;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public String getAppcoupon() {
        return appcoupon;
    }

    public String getApplyall() {
        return applyall;
    }

    public List<GenCouponBean> getApplylist() {
        return applylist;
    }

    public List<GenCouponBean> getList() {
        return list;
    }
}
