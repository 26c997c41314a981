package com.welderex.account.repo.network.pojo;

import com.welderex.framework.repo.network.pojo.AppBaseRequestBean;

/**
 * The passport server's answer to binding a third-party account: the account the id is already
 * bound to, when it is.
 */
public class AccountThirdPartBindBean extends AppBaseRequestBean {

    /**
     * Null when the id isn't bound to another account yet.
     */
    private String org_acc;

    public String getOrg_acc() {
        return org_acc;
    }
}
