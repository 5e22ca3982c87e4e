/*
 * Groups one UrlItem for each of the prod, dev, test and prev environments; toString labels its
 * output "Response" and quotes each item's own text.
 */
package com.melnotia.maimai.net.model.remoteconfig;

public class UrlConfigItem {

    public UrlItem prod;
    public UrlItem dev;
    public UrlItem test;
    public UrlItem prev;

    @Override
    public String toString() {
        return "Response{" +
                "prod = '" + prod + '\'' +
                ",dev = '" + dev + '\'' +
                ",test = '" + test + '\'' +
                ",prev = '" + prev + '\'' +
                "}";
    }
}
