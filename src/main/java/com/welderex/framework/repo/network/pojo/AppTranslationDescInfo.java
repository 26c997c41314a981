package com.welderex.framework.repo.network.pojo;

/**
 * The server's description of a translation: the language of its text.
 */
public class AppTranslationDescInfo {

    /**
     * Null when the description has no language; there is no setter.
     */
    private String lang;

    public String getLang() {
        return lang;
    }
}
