// Stand-in for the country picker's Country (com.sahooz.library): countries read from a small list shipped beside this
// class (countries.csv: locale, phone code, name); a country's flag is the app's drawable flag_<locale>, 0 where none is.
package com.sahooz.library;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Country {
    private static List<Country> all;

    public final int code;
    public final String name;
    public final String locale;

    public Country(int code, String name, String locale) {
        this.code = code;
        this.name = name;
        this.locale = locale;
    }

    private static synchronized List<Country> all() {
        if (all == null) {
            List<Country> list = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    Country.class.getResourceAsStream("countries.csv"), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String[] f = line.split(",", 3);
                    if (f.length == 3) {
                        list.add(new Country(Integer.parseInt(f[1]), f[2], f[0]));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            all = list;
        }
        return all;
    }

    /** The country of a locale such as "EG", or null. */
    public static Country getCountry(Context context, String locale) {
        for (Country country : all()) {
            if (country.locale.equalsIgnoreCase(locale)) {
                return country;
            }
        }
        return null;
    }

    /** The flag drawable's id, 0 for no country or no flag. */
    public static int getFlag(Context context, Country country) {
        if (country == null) {
            return 0;
        }
        return context.getResources().getIdentifier("flag_" + country.locale.toLowerCase(), "drawable", context.getPackageName());
    }
}
