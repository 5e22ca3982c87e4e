/*
 * Serializable pair of a country code and its name, kept in public fields.
 */
package com.melnotia.maimai.sing.bean;

import java.io.Serializable;

public class SingCountry implements Serializable
{
    public String countryCode;

    public String name;

}
