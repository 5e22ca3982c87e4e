/*
 * Serializable value holding a country's code and display name in public fields, with no
 * behaviour.
 */
package com.melnotia.maimai.sing.bean;

import java.io.Serializable;

public class CountryData implements java.io.Serializable
{
    /**
     *
     * NationCode / 国家代码
     */
    public String countryCode;
    /**
     *
     * Nation Name / 国家名称
     */
    public String name;

}
