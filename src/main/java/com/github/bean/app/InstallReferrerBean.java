/*
 * Holds the parsed referrer: the source's data and nonce are read through getters, and the
 * decrypted campaign fills a ReferrerBean.
 */
package com.github.bean.app;

/** An install referrer's JSON: its encrypted source, and the campaign it decrypts to. */
public class InstallReferrerBean {
    private SourceBean source;

    public SourceBean getSource() {
        return source;
    }

    public static class SourceBean {
        private String data;
        private String nonce;

        public String getData() {
            return data;
        }

        public String getNonce() {
            return nonce;
        }
    }

    /**
     * The field names are kept exactly as the JSON's keys, snake case included.
     */
    public static class ReferrerBean {
        public String campaign_id;
        public String ad_id;
        public String account_id;
        public String adgroup_id;
        public String adgroup_name;
        public String ad_objective_name;
        public String campaign_name;
        public String campaign_group_id;
        public String campaign_group_name;
        public String publisher_platform;
        public boolean is_instagram;

        /**
         * is_instagram is the only ReferrerBean field that has a setter; every field is also
         * public.
         */
        public void setIs_instagram(boolean is_instagram) {
            this.is_instagram = is_instagram;
        }
    }
}
