package com.melnotia.maimai;

/** Addresses of the app's web pages, all on the app's server (AppConfig2.ServerConfig). */
public final class UrlConfig {

    private static final String H5 = AppConfig2.ServerConfig.baseUrl + "h5/";

    public static final String HOST_RANK_URL = H5 + "rank/host";
    public static final String MORE_URL = H5 + "regiment/more";
    public static final String QUESTION_URL = H5 + "regiment/question";
    public static final String questionUrl = QUESTION_URL;
    public static final String REGIMENT_HELP_URL = H5 + "regiment/help";
    public static final String SCORE_RULE_URL = H5 + "regiment/score-rule";
    public static final String bannerUrl = H5 + "regiment/banner";
    public static final String badgeUrl = AppConfig2.ServerConfig.badgeUrl;
    /** Format strings: the user's id, and the family's id. */
    public static final String userAristocracy = H5 + "aristocracy?uid=%s";
    public static final String userFamily = H5 + "family?id=%s";

    private UrlConfig() {
    }

    public static final class Web {
        public static final String QUESTION_HELP_URL = H5 + "rank/question";
        public static final String RANK_RULE_URL = H5 + "rank/rule";
        public static final String REGIMENT_RANK_URL = H5 + "regiment/rank";
        public static final String regimentRuleUrl = H5 + "regiment/rule";
    }

    public static final class WebUrls {
        public static final String PK_FIGHTING_LEVEL_URL = H5 + "pk/level";
    }

    /** The host-task page of a user (format string with the user's id), under both names. */
    public static final class WebUrl {
        public static final String hostTaskUrl = H5 + "host-task?uid=%s";
    }

    public static final class URL {
        public static final String hostTaskDialog = WebUrl.hostTaskUrl;
    }

    public static final class Links {
        public static final String buyUrl = AppConfig2.ServerConfig.storeUrl;
    }

    /** The terms and privacy pages (the About page reaches them as UrlConfig.Companion). */
    public static final class Companion {
        public static final String SERVICE_URL = H5 + "terms";
        public static final String PRIVACY_URL = H5 + "privacy";
        public static final String EURO_PRIVACY_URL = H5 + "privacy-eu";
    }
}
