/*
 * Builds one formatted log line from two tags, optional action, result and content texts, and a
 * trace id. Values are collected in the nested Builder and copied once by the private constructor,
 * and toString renders them. There are no setters, so the text cannot change after build.
 */
package com.yy.spidercrab.model;

public class BuildLog {
    private String primaryTag;
    private String secondaryTag;
    private String action;
    private String result;
    private String content;
    private String traceId;

    private BuildLog(Builder builder) {
        this.primaryTag = builder.primaryTag;
        this.secondaryTag = builder.secondaryTag;
        this.action = builder.action;
        this.result = builder.result;
        this.content = builder.content;
        this.traceId = builder.traceId;
    }

    /**
     * Exposes only the primary tag; the other fields are reachable only through toString.
     */
    public String getM1() {
        return primaryTag;
    }

    @Override
    public String toString() {
        StringBuilder sbf = new StringBuilder();
        // Both tags are always printed, so a tag that is null shows as "null" inside the brackets.
        sbf.append("[").append(primaryTag).append(",").append(secondaryTag).append("]").append(" ");

        // Null optional parts are left out entirely. For tags "a" and "b", action "send", result
        // "ok", no content and trace id "t1", the output is "[a,b] send | ok traceid: t1" followed
        // by a newline.
        if (this.action != null) sbf.append(this.action).append(" ");
        if (this.result != null) sbf.append("| ").append(this.result).append(" ");
        if (this.content != null) sbf.append("{ ").append(this.content).append("}").append(" ");

        // The trace id is printed even when it was never set, in which case it appears as "null".
        // The trailing newline lets lines be appended one after another.
        sbf.append("traceid: ").append(traceId).append("\n");

        return sbf.toString();
    }

    public static class Builder {
        private String primaryTag;
        private String secondaryTag;
        private String action;
        private String result;
        private String content;
        private String traceId;

        /**
         * Both tags are given up front. The other parts start as null and are left out of the text
         * unless set.
         */
        public Builder(String primary, String secondary) {
            this.primaryTag = primary;
            this.secondaryTag = secondary;
        }

        public Builder action(String act) {
            this.action = act;
            return this;
        }

        public Builder result(String str) {
            this.result = str;
            return this;
        }

        public Builder content(String str) {
            this.content = str;
            return this;
        }

        public Builder traceId(String str) {
            this.traceId = str;
            return this;
        }

        public BuildLog build() {
            return new BuildLog(this);
        }
    }
}
