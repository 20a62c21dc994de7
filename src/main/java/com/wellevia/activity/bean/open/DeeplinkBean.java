/*
 * Holds a deeplink and its web url fallback, filled through Builder, whose build() returns its
 * single instance, so later setter calls still change it.
 */
package com.wellevia.activity.bean.open;

/**
 * A deeplink to open, with a web url as the fallback; either may be empty.
 */
public class DeeplinkBean {
    public String deeplink;
    public String url;

    public static class Builder {
        private final DeeplinkBean bean = new DeeplinkBean();

        public Builder setDeeplink(String deeplink) {
            bean.deeplink = deeplink;
            return this;
        }

        public Builder setUrl(String url) {
            bean.url = url;
            return this;
        }

        public DeeplinkBean build() {
            return bean;
        }
    }
}
