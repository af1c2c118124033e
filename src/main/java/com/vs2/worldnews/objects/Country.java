/*
 * Value holder for a country's numeric id, its iso2 string and its display name; the no-argument
 * constructor leaves the id at 0 and both strings null, and nothing can change the values after
 * construction.
 */
package com.vs2.worldnews.objects;

public class Country {
    private int mCountryId;
    private String mIso2;
    private String mCountryName;

    public Country() {
    }

    public Country(int countryId, String iso2, String countryName) {
        this.mCountryId = countryId;
        this.mIso2 = iso2;
        this.mCountryName = countryName;
    }

    public int getCountryId() {
        return mCountryId;
    }

    public String getIso2() {
        return mIso2;
    }

    public String getCountryName() {
        return mCountryName;
    }
}
