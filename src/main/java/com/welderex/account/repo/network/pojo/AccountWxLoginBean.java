package com.welderex.account.repo.network.pojo;

import com.welderex.framework.repo.network.pojo.AppBaseRequestBean;

/**
 * WeChat's answer to a token or user-info request: the user's union id.
 */
public class AccountWxLoginBean extends AppBaseRequestBean {

    /**
     * Null when the answer carries no unionid.
     */
    private String unionid;

    public String getUnionid() {
        return unionid;
    }
}
