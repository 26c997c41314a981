package com.welderex.framework.repo.network.pojo;

import java.util.Map;

/**
 * The data sync's answer: for each data key sent, the server's data to merge.
 */
public class AppSyncDataBean extends AppBaseRequestBean {
    /**
     * The values are untyped; each key's reader must cast its own data.
     */
    public Map<String, Object> sdata;
}
