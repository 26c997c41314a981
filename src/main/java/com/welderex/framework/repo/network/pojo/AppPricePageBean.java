package com.welderex.framework.repo.network.pojo;

/**
 * The price page's answer.
 */
public class AppPricePageBean extends AppBaseRequestBean {
}
