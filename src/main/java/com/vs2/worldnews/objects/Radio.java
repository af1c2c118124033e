/*
 * Models a radio station and loads station lists from backend endpoints, either by country or US
 * state or by text search. The loaders fetch a JSON object through JSONParser, walk its
 * "RadioStation" array and convert each element with a fromJSON overload: one stamps the country
 * id passed in, and one leaves it at 0. Elements with missing fields are skipped, and any other
 * exception returns the stations collected so far, never null.
 */
package com.vs2.worldnews.objects;

import com.vs2.worldnews.utils.JSONParser;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Radio {
    private int mId;
    private int mCountryId;
    private String mTitle;
    private String mUrl;

    public Radio() {
    }

    /**
     * imageUrl is accepted but not stored, so it has no effect on the object.
     */
    public Radio(int id, int countryId, String title, String url,
                 String imageUrl) {
        this.mId = id;
        this.mCountryId = countryId;
        this.mTitle = title;
        this.mUrl = url;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setCountryId(int countryId) {
        this.mCountryId = countryId;
    }

    public int getCountryId() {
        return mCountryId;
    }

    public void setRadioTitle(String title) {
        this.mTitle = title;
    }

    public String getRadioTitle() {
        return mTitle;
    }

    public void setRadioUrl(String url) {
        this.mUrl = url;
    }

    public String getRadioUrl() {
        return mUrl;
    }

    @Override
    public String toString() {
        return mTitle;
    }

    /**
     * stateId 0 selects the per-country endpoint with countryId, and any other value selects the
     * state endpoint with stateId alone. For example, (countryId 5, stateId 0) queries by country
     * 5, while (5, 12) queries state 12.
     */
    public static ArrayList<Radio> geRadioList(int countryId, int stateId) {
        JSONParser jParser = new JSONParser();
        JSONObject json;
        JSONObject mainJson;

        ArrayList<Radio> radios = new ArrayList<Radio>();
        JSONArray jsonArray;

        String url;

        try {
            if (stateId == 0)
                url = "http://www.app-backend.example/android/newsradiospodcasts/getNewRadioStationList.php?countryid=" + countryId;
            else
                url = "http://www.app-backend.example/android/newsradiospodcasts/getUsRadioStation.php?stateid=" + stateId;

            mainJson = jParser.getJSONFromUrl(url);

            if (mainJson.has("RadioStation")) {
                jsonArray = mainJson.getJSONArray("RadioStation");
                for (int i = 0; i < jsonArray.length(); i++) {
                    json = jsonArray.getJSONObject(i);
                    if (json != null) {
                        // countryId is stamped even on the state path, so state results carry
                        // whatever countryId the caller passed.
                        Radio radio = Radio.fromJSON(json, countryId);
                        if (radio != null) {
                            radios.add(radio);
                        }
                    }
                }
            }
        } catch (JSONException ex) {
        } catch (Exception ex) {
        }
        return radios;
    }

    /**
     * Encodes the query with the platform default charset before appending it. Each result comes
     * from the one-argument fromJSON, so its country id is 0.
     */
    public static ArrayList<Radio> getRadioSearch(String query) {
        JSONParser jParser = new JSONParser();
        JSONObject json;
        JSONObject mainJson;

        ArrayList<Radio> radios = new ArrayList<Radio>();
        JSONArray jsonArray;

        String url;

        try {
            url = "http://www.app-backend.example/android/newsradiospodcasts/searchReadioStation.php?key=" + URLEncoder.encode(query);
            mainJson = jParser.getJSONFromUrl(url);

            if (mainJson.has("RadioStation")) {
                jsonArray = mainJson.getJSONArray("RadioStation");
                for (int i = 0; i < jsonArray.length(); i++) {
                    json = jsonArray.getJSONObject(i);
                    if (json != null) {
                        Radio radio = Radio.fromJSON(json);
                        if (radio != null) {
                            radios.add(radio);
                        }
                    }
                }
            }
        } catch (JSONException ex) {
        } catch (Exception ex) {
        }
        return radios;
    }

    /**
     * Reads RadioId, Title and WebUrl, storing WebUrl as the radio URL, and sets the country from
     * the argument. Any failure returns null so that the caller can skip the element.
     */
    private static Radio fromJSON(JSONObject jsonObject, int countryId)
            throws JSONException {
        Radio radio = new Radio();
        try {
            radio.setId(jsonObject.getInt("RadioId"));
            radio.setCountryId(countryId);
            radio.setRadioTitle(jsonObject.getString("Title"));
            radio.setRadioUrl(jsonObject.getString("WebUrl"));
        } catch (Exception ex) {
            radio = null;
        }
        return radio;
    }

    /**
     * Same as the overload above without a country; getCountryId then returns 0.
     */
    private static Radio fromJSON(JSONObject jsonObject)
            throws JSONException {
        Radio radio = new Radio();
        try {
            radio.setId(jsonObject.getInt("RadioId"));
            radio.setRadioTitle(jsonObject.getString("Title"));
            radio.setRadioUrl(jsonObject.getString("WebUrl"));
        } catch (Exception ex) {
            radio = null;
        }
        return radio;
    }
}
