package com.welderex.framework.repo.network.pojo;

import java.util.List;
import java.util.Map;

/**
 * The price page's answer: the pages (notice pages and page feedback) by name.
 */
public class AppPricePageBean extends AppBaseRequestBean {
    /**
     * Both maps hold the same page type keyed by page name; either is null when absent.
     */
    public Map<String, AppPageResourceInfo> notice_page_feedback;
    public Map<String, AppPageResourceInfo> page_feedback;

    /** One page: its html, the html's md5, its url prefix and rules, and the resources it shows. */
    public static class AppPageResourceInfo {
        public String html;
        /**
         * The md5 is that of html, so a kept page can be checked against it.
         */
        public String md5;
        public String url_prefix;
        public String rules;
        public List<String> others;
        public List<String> images;
    }
}
