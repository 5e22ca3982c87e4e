/*
 * A country entry whose identity is its countryCode alone. equals and hashCode ignore name and
 * icon. So two entries with the same code are treated as the same in sets and list lookups, and
 * two null codes count as equal.
 */
package com.melnotia.maimai.net.model.home;

import java.io.Serializable;
import java.util.Objects;

public class HomeCountry implements Serializable {
    public String countryCode;
    public String name;
    public String icon;

    public HomeCountry() {
    }

    public HomeCountry(String countryCode) {
        this.countryCode = countryCode;
    }

    /** Two entries of the same country are equal. */
    @Override
    public boolean equals(Object o) {
        return o instanceof HomeCountry && Objects.equals(countryCode, ((HomeCountry) o).countryCode);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(countryCode);
    }
}
