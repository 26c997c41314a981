package com.welderex.framework.repo.network.pojo;

import java.util.List;
import java.util.Map;

/**
 * The grant server's answer to a verify after login: the server time, the user's data by key,
 * and the payment and entitlement state that the app keeps for the user.
 */
public class VerifyRequestBean extends AppBaseRequestBean {

    private String servertime;
    /**
     * Values are untyped: numbers and nested objects come back as whatever the parser made of
     * them, so callers check types before casting.
     */
    private Map<String, Object> sdata;
    /**
     * Boxed, like every flag and number here: null until set, so unboxing an unset one throws.
     */
    private Boolean upcouponLimit;
    private Integer signstatus;
    private Integer signtype;
    private String upcouponCert;
    private String unlimitedCert;
    private String unlimitedCertlastts;
    private List<Object> upcouponCertList;
    private Boolean oneYearMembership;
    private List<Object> hadbuyquantityList;

    public String getServertime() {
        return servertime;
    }

    public Map<String, Object> getSdata() {
        return sdata;
    }

    public Boolean getUpcouponLimit() {
        return upcouponLimit;
    }

    public Integer getSignstatus() {
        return signstatus;
    }

    public Integer getSigntype() {
        return signtype;
    }

    public String getUpcouponCert() {
        return upcouponCert;
    }

    public String getUnlimitedCert() {
        return unlimitedCert;
    }

    public String getUnlimitedCertlastts() {
        return unlimitedCertlastts;
    }

    public List<Object> getUpcouponCertList() {
        return upcouponCertList;
    }

    public Boolean getOneYearMembership() {
        return oneYearMembership;
    }

    public List<Object> getHadbuyquantityList() {
        return hadbuyquantityList;
    }
}
