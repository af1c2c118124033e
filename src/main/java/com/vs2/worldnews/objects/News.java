/*
 * Models a newspaper entry and loads lists of them either for a country or from a text search,
 * both from backend endpoints. Each loader fetches a JSON object through JSONParser, walks its
 * "NewsPapers" array and converts elements with one of two fromJSON overloads: one stamps the
 * requested country id, and one leaves it at 0. Elements that fail conversion are skipped, and any
 * other exception returns the items gathered so far.
 */
package com.vs2.worldnews.objects;

import android.util.Log;

import com.vs2.worldnews.utils.JSONParser;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News {
    private int mNewsId;
    private int mCountryId;
    private String mNewsTitle;
    private String mWebUrl;
    /**
     * No code here ever sets this field from JSON, so it stays 0 unless setStatus is called.
     */
    private int mStatus;

    public News() {
    }

    public News(int newsId, int countryId, String newsTitle, String webUrl) {
        this.mNewsId = newsId;
        this.mCountryId = countryId;
        this.mNewsTitle = newsTitle;
        this.mWebUrl = webUrl;
    }

    public void setId(int id) {
        this.mNewsId = id;
    }

    public int getId() {
        return mNewsId;
    }

    public void setCountryId(int countryId) {
        this.mCountryId = countryId;
    }

    public int getCountryId() {
        return mCountryId;
    }

    public void setNewsTitle(String newsTitle) {
        this.mNewsTitle = newsTitle;
    }

    public String getNewsTitle() {
        return mNewsTitle;
    }

    /**
     * The parameter name says image, but the value is stored as the web URL that getWebUrl
     * returns.
     */
    public void setWebUrl(String imageUrl) {
        this.mWebUrl = imageUrl;
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    @Override
    public String toString() {
        return mNewsTitle;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    /**
     * Returns an empty list, never null, when "NewsPapers" is missing or the fetch throws. Each
     * entry gets the requested countryId, because the element's own fields are not checked for a
     * country.
     */
    public static ArrayList<News> getNewsList(int countryId) {
        JSONParser jParser = new JSONParser();
        JSONObject json;
        JSONObject mainJson;

        ArrayList<News> newsList = new ArrayList<News>();
        JSONArray jsonArray;

        String url;

        try {
            url = "http://www.app-backend.example/android/newsradiospodcasts/getNewsPaperList.php?countryid=" + countryId;

            mainJson = jParser.getJSONFromUrl(url);

            if (mainJson.has("NewsPapers")) {
                jsonArray = mainJson.getJSONArray("NewsPapers");
                for (int i = 0; i < jsonArray.length(); i++) {
                    json = jsonArray.getJSONObject(i);
                    if (json != null) {
                        News news = News.fromJSON(json, countryId);
                        if (news != null) {
                            newsList.add(news);
                        }
                    }
                }
            }
        } catch (JSONException ex) {
        } catch (Exception ex) {
        }
        return newsList;
    }

    /**
     * query is URL-encoded with the platform default charset through the one-argument
     * URLEncoder.encode, but searchBy is appended as given, so it must already be URL-safe. For
     * example, query "world news" becomes "world+news".
     */
    public static ArrayList<News> getNewsSearch(String query, String searchBy) {
        JSONParser jParser = new JSONParser();
        JSONObject json;
        JSONObject mainJson;

        ArrayList<News> newsList = new ArrayList<News>();
        JSONArray jsonArray;

        String url;

        try {
            url = "http://www.app-backend.example/android/newsradiospodcasts/searchNews.php?key=" + URLEncoder.encode(query) + "&type=" + searchBy;
            // Logs the full request URL, including the encoded query, at error level under the tag
            // "Url".
            Log.e("Url", url);
            mainJson = jParser.getJSONFromUrl(url);

            if (mainJson.has("NewsPapers")) {
                jsonArray = mainJson.getJSONArray("NewsPapers");
                for (int i = 0; i < jsonArray.length(); i++) {
                    json = jsonArray.getJSONObject(i);
                    if (json != null) {
                        // Search results span countries, so the one-argument overload is used and
                        // each result's country id stays 0.
                        News news = News.fromJSON(json);
                        if (news != null) {
                            newsList.add(news);
                        }
                    }
                }
            }
        } catch (JSONException ex) {
        } catch (Exception ex) {
        }
        return newsList;
    }

    /**
     * Reads NewsId, Title and WebUrl and sets the country from the argument; any missing or
     * mistyped field turns the whole item into null.
     */
    private static News fromJSON(JSONObject jsonObject, int countryId)
            throws JSONException {
        News news = new News();
        try {
            news.setId(jsonObject.getInt("NewsId"));
            news.setCountryId(countryId);
            news.setNewsTitle(jsonObject.getString("Title"));
            news.setWebUrl(jsonObject.getString("WebUrl"));
        } catch (Exception ex) {
            news = null;
        }
        return news;
    }

    /**
     * Same reads as the overload above but without a country, so getCountryId returns 0 for items
     * built here.
     */
    private static News fromJSON(JSONObject jsonObject)
            throws JSONException {
        News news = new News();
        try {
            news.setId(jsonObject.getInt("NewsId"));
            news.setNewsTitle(jsonObject.getString("Title"));
            news.setWebUrl(jsonObject.getString("WebUrl"));
        } catch (Exception ex) {
            news = null;
        }
        return news;
    }
}
