/*
 * Serializable record of a status, a registration link, an email, a country and a needShow flag.
 */
package com.melnotia.maimai.net.model.pay;

import java.io.Serializable;

public class Payoneer implements Serializable {
    public int status;
    public String regUrl;
    public String email;
    public String country;
    public boolean needShow;

    @Override
    public String toString() {
        return "Payoneer{" +
                "status=" + status +
                ", regUrl='" + regUrl + '\'' +
                ", email='" + email + '\'' +
                ", country='" + country + '\'' +
                ", needShow=" + needShow +
                '}';
    }
}
