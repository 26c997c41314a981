package com.welderex.framework.repo.network.pojo;

import com.welderex.log.pojo.AppIpPriorityInfo;

import java.util.List;

/**
 * The log server's answer to the DNS data request: the data's version and the servers' addresses
 * that replace the IP priority table.
 */
public class AppDnsDataBean extends AppBaseRequestBean {
    /**
     * Public fields; data is null when the answer has none.
     */
    public String ver;
    public List<AppIpPriorityInfo> data;
}
