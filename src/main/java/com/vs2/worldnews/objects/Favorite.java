/*
 * Holds one saved link: a local id, a server id, a title, a URL and a link-type string. The static
 * constants are the link-type values this class defines, but the constructor accepts any string
 * and does not check linkType against them.
 */
package com.vs2.worldnews.objects;

public class Favorite {
    private int mId;
    private int mServerId;
    private String mTitle;
    private String mWebUrl;
    private String mLinkType;

    /**
     * Candidate values for mLinkType, compared as exact, case-sensitive strings wherever they are
     * matched.
     */
    public static final String NEWS = "News";
    public static final String PODCAST = "Podcasts";
    public static final String RADIO = "Radios";
    public static final String MAGAZINE = "Magazines";
    public static final String MY_NEWS = "MyNews";
    public static final String WEBVIEW_FAVORITE = "WebviewFavorite";
    public static final String CUSTOM_FAVORITE = "CustomFavorite";

    public Favorite() {
    }

    public Favorite(int id, int serverId, String title, String webUrl, String linkType) {
        this.mId = id;
        this.mServerId = serverId;
        this.mTitle = title;
        this.mWebUrl = webUrl;
        this.mLinkType = linkType;
    }

    public int getId() {
        return mId;
    }

    public int getServerId() {
        return mServerId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    public String getLinkType() {
        return mLinkType;
    }

    @Override
    public String toString() {
        // Returns the title, so any list adapter that calls toString shows the title, or the text
        // "null" if the title was never set.
        return mTitle;
    }
}
