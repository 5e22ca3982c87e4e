/*
 * Holds the web page, WebSocket, API and official site addresses for one environment as plain
 * strings; toString quotes all four and prints null for any that are absent.
 */
package com.melnotia.maimai.net.model.remoteconfig;

public class UrlSettings {

    public String h5Url;
    public String wsUrl;
    public String apiUrl;
    public String officialWebsite;

    @Override
    public String toString() {
        return "UrlSettings{" +
                "h5Url = '" + h5Url + '\'' +
                ",wsUrl = '" + wsUrl + '\'' +
                ",apiUrl = '" + apiUrl + '\'' +
                ",officialWebsite = '" + officialWebsite + '\'' +
                "}";
    }
}
