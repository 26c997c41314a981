package com.welderex.framework.repo.network.pojo;

import com.welderex.framework.repo.db.pojo.AppPromotionInfo;
import com.welderex.framework.repo.db.pojo.AppSpreadingInfo;

import java.util.List;

/**
 * The pay server's notice list: the promotions and the recommended apps.
 */
public class AppNoticeInfo extends AppBaseRequestBean {

    /**
     * There are no setters; either list is null when not set, so check before iterating.
     */
    private List<AppPromotionInfo> notices;
    private List<AppSpreadingInfo> spreading;

    public List<AppPromotionInfo> getNotices() {
        return notices;
    }

    public List<AppSpreadingInfo> getSpreading() {
        return spreading;
    }
}
