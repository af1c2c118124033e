/*
 * Models a magazine category with an id and a name, and loads the full category list from a
 * backend endpoint. getCategories fetches one JSON object through JSONParser, walks its "Category"
 * array and converts each element with fromJSON. Malformed elements are skipped, while an
 * exception anywhere else ends the loop and returns the partial list.
 */
package com.vs2.worldnews.objects;

import com.vs2.worldnews.utils.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagazineCategory {
    private int mId;
    private String mCategory;

    public MagazineCategory() {
    }

    public MagazineCategory(int id, String category) {
        this.mId = id;
        this.mCategory = category;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setCategory(String category) {
        this.mCategory = category;
    }

    public String getCategory() {
        return mCategory;
    }

    @Override
    public String toString() {
        return mCategory;
    }

    /**
     * Takes no arguments because the endpoint URL is fixed. It returns an empty list, never null,
     * when the "Category" key is absent, the fetch fails, or the parsed object is null; a
     * non-object element at index i ends the loop and keeps elements 0 to i-1.
     */
    public static ArrayList<MagazineCategory> getCategories() {
        JSONParser jParser = new JSONParser();
        JSONObject json;
        JSONObject mainJson;

        ArrayList<MagazineCategory> categories = new ArrayList<MagazineCategory>();
        JSONArray jsonArray;

        String url;

        try {
            url = "http://www.app-backend.example/android/newsradiospodcasts/getCategory.php";
            mainJson = jParser.getJSONFromUrl(url);

            if (mainJson.has("Category")) {
                jsonArray = mainJson.getJSONArray("Category");
                for (int i = 0; i < jsonArray.length(); i++) {
                    json = jsonArray.getJSONObject(i);
                    if (json != null) {
                        // A null result means the element lacked CategoryId or Name, so the
                        // element is skipped rather than stopping the loop.
                        MagazineCategory category = MagazineCategory
                                .fromJSON(json);
                        if (category != null) {
                            categories.add(category);
                        }
                    }
                }
            }
        } catch (JSONException ex) {
        } catch (Exception ex) {
        }
        return categories;
    }

    /**
     * Reads CategoryId as an int and Name as a string. Any failure is caught and null is returned,
     * so the declared JSONException never reaches the caller.
     */
    private static MagazineCategory fromJSON(JSONObject jsonObject)
            throws JSONException {
        MagazineCategory category = new MagazineCategory();
        try {
            category.setId(jsonObject.getInt("CategoryId"));
            category.setCategory(jsonObject.getString("Name"));

        } catch (Exception ex) {
            category = null;
        }
        return category;
    }
}
