package com.welderex.account.repo.network.pojo;

import com.welderex.framework.repo.network.pojo.AppBaseRequestBean;

/**
 * The passport server's answer to a login: the user it logged in.
 */
public class AccountLoginBean extends AppBaseRequestBean {

    private User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /** The logged-in user: uid, auth token, and how many seconds until the token wants refreshing. */
    public static class User {
        private String uid;
        private String auth;
        private long refresh;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getAuth() {
            return auth;
        }

        public void setAuth(String auth) {
            this.auth = auth;
        }

        public long getRefresh() {
            return refresh;
        }

        public void setRefresh(long refresh) {
            this.refresh = refresh;
        }
    }
}
