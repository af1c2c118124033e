/*
 * Models a magazine entry and loads lists of them for one category from a backend endpoint.
 * getMagazines puts the category id into the request URL, fetches a JSON object through
 * JSONParser, walks its "Magazines" array and converts each element with fromJSON. Elements that
 * fail conversion are skipped, while an exception during the fetch or array walk stops the loop
 * and returns whatever was collected before it.
 */
package com.vs2.worldnews.objects;

import com.vs2.worldnews.utils.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Magazine {
    private int mId;
    private int mCategoryId;
    private String mMagazineTitle;
    private String mWebUrl;

    public Magazine() {
    }

    public Magazine(int id, int categoryId, String title, String webUrl) {
        this.mId = id;
        this.mCategoryId = categoryId;
        this.mMagazineTitle = title;
        this.mWebUrl = webUrl;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setCategoryId(int categoryId) {
        this.mCategoryId = categoryId;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public void setMagazineTitle(String title) {
        this.mMagazineTitle = title;
    }

    public String getMagazineTitle() {
        return mMagazineTitle;
    }

    public void setWebUrl(String webUrl) {
        this.mWebUrl = webUrl;
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    @Override
    public String toString() {
        return mMagazineTitle;
    }

    /**
     * Never returns null: a response without the "Magazines" key or an early exception yields an
     * empty list. For example, if element 3 of 5 is not a JSON object, getJSONObject throws and
     * only elements 0 to 2 are returned; if getJSONFromUrl returns null, the resulting
     * NullPointerException is caught the same way.
     */
    public static ArrayList<Magazine> getMagazines(int catId) {
        JSONParser jParser = new JSONParser();
        JSONObject json;
        JSONObject mainJson;
        String url;

        ArrayList<Magazine> magazines = new ArrayList<Magazine>();
        JSONArray jsonArray;

        try {
            url = "http://www.app-backend.example/android/newsradiospodcasts/getMagazineList.php?categoryid=" + catId;
            mainJson = jParser.getJSONFromUrl(url);

            if (mainJson.has("Magazines")) {
                jsonArray = mainJson.getJSONArray("Magazines");
                for (int i = 0; i < jsonArray.length(); i++) {
                    json = jsonArray.getJSONObject(i);
                    if (json != null) {
                        // catId is passed through because fromJSON reads no category field from
                        // the element itself.
                        Magazine magazine = Magazine
                                .fromJSON(json, catId);
                        if (magazine != null) {
                            magazines.add(magazine);
                        }
                    }
                }
            }
        } catch (JSONException ex) {
        } catch (Exception ex) {
        }
        return magazines;
    }

    /**
     * Reads MagazineId, Title and WebUrl. If any of them is missing or has the wrong type, the
     * catch returns null instead, so the caller can drop that element and keep going.
     */
    private static Magazine fromJSON(JSONObject jsonObject, int catId)
            throws JSONException {
        Magazine magazine = new Magazine();
        try {
            magazine.setId(jsonObject.getInt("MagazineId"));
            magazine.setCategoryId(catId);
            magazine.setMagazineTitle(jsonObject.getString("Title"));
            magazine.setWebUrl(jsonObject.getString("WebUrl"));

        } catch (Exception ex) {
            magazine = null;
        }
        return magazine;
    }
}
