package com.welderex.account.repo.network.pojo;

import com.welderex.framework.repo.network.pojo.AppBaseRequestBean;

/**
 * The passport server's answer to a login: the user it logged in, the server time, and the
 * carrier number (flash) login's mobile and ticket when the login needs confirming (state 6).
 */
public class AccountLoginBean extends AppBaseRequestBean {

    private User user;
    /**
     * The server's time as text. It has no setter, unlike user.
     */
    private String servertime;
    private String flashmob;
    private String flashticket;
    /**
     * aliflashmob and aliflashticket have getters only, unlike flashmob and flashticket.
     */
    private String aliflashmob;
    private String aliflashticket;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getServertime() {
        return servertime;
    }

    public String getFlashmob() {
        return flashmob;
    }

    public void setFlashmob(String flashmob) {
        this.flashmob = flashmob;
    }

    public String getFlashticket() {
        return flashticket;
    }

    public void setFlashticket(String flashticket) {
        this.flashticket = flashticket;
    }

    public String getAliflashmob() {
        return aliflashmob;
    }

    public String getAliflashticket() {
        return aliflashticket;
    }

    /**
     * The logged-in user: uid, auth token, how many seconds until the token wants refreshing, and
     * its real-name state (name_auth, and the bound mobile's real-name type).
     */
    public static class User {
        private String uid;
        private String auth;
        /**
         * Seconds until the token wants refreshing, 0 when the answer carries none.
         */
        private long refresh;
        /**
         * Typed Object, so callers must check what it holds before use.
         */
        private Object name_auth;
        /**
         * Null when the answer carries no bind.
         */
        private Bind bind;

        public Object getName_auth() {
            return name_auth;
        }

        public Bind getBind() {
            return bind;
        }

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

    /** The user's bound mobile: its real-name type, "0" when it is not verified. */
    public static class Bind {
        /**
         * "0" when the bound mobile isn't verified.
         */
        private String realnametype;

        public String getRealnametype() {
            return realnametype;
        }
    }
}
