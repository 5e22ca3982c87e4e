/*
 * Pairs one environment's endpoint URLs with a list of cookie strings.
 */
package com.melnotia.maimai.net.model.remoteconfig;

import java.util.List;

public class UrlItem {


    public UrlSettings urlSettings;
    public List<String> cookies;

    @Override
    public String toString() {
        // A field that is unset prints as "null", because string concatenation renders null
        // references that way.
        return "Dev{" +
                "urlSettings = '" + urlSettings + '\'' +
                "cookies = '" + cookies + '\'' +
                "}";
    }
}
