/*
 * Mutable pair of strings, an original link and a processed link, both null until set. The fields
 * are package-private, so code in the same package can also read and write them directly.
 */
package com.vs2.worldnews.objects;

public class NewsLinks {
    String mOriginalLink;
    String mProcessedLink;

    public NewsLinks() {

    }

    public String getmOriginalLink() {
        return mOriginalLink;
    }

    public void setmOriginalLink(String mOriginalLink) {
        this.mOriginalLink = mOriginalLink;
    }

    public String getmProcessedLink() {
        return mProcessedLink;
    }

    public void setmProcessedLink(String mProcessedLink) {
        this.mProcessedLink = mProcessedLink;
    }
}
