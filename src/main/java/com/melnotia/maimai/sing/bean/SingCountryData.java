/*
 * Serializable holder pairing a list of countries with a list of songs.
 */
package com.melnotia.maimai.sing.bean;

import java.io.Serializable;
import java.util.List;

public class SingCountryData implements Serializable
{
    public List<SingCountry> countryList;
    public List<SingSong>    songList;

}
