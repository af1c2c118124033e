/*
 * Fetches the current song from an ICY stream by asking for inline metadata and reading the first
 * metadata block after the audio. setStreamUrl must be called before refreshMeta. refreshMeta
 * resets the title and artist, reads one block and hands it to parse. parse splits the StreamTitle
 * value at the first " - ", putting the artist before it and the title after it. An I/O failure
 * propagates to the caller and leaves both fields empty.
 */
package com.vs2.worldnews.objects;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the song now playing from a SHOUTcast/Icecast stream's ICY metadata
 * (StreamTitle='Artist - Title';). refreshMeta does network I/O: call it off the UI thread.
 */
public class IcyStreamMeta {
    private URL mStreamUrl;
    private String mTitle = "";
    private String mArtist = "";

    public void setStreamUrl(URL streamUrl) {
        this.mStreamUrl = streamUrl;
    }

    /**
     * Reads the first metadata block of the stream. Title and artist are "" when the stream sends
     * none.
     */
    public void refreshMeta() throws IOException {
        mTitle = "";
        mArtist = "";
        HttpURLConnection con = (HttpURLConnection) mStreamUrl.openConnection();
        try {
            con.setRequestProperty("Icy-MetaData", "1");
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            // A missing header gives 0, which means the server sends no inline metadata, so both
            // fields stay empty.
            int metaInt = con.getHeaderFieldInt("icy-metaint", 0);
            if (metaInt <= 0)
                return;
            DataInputStream in = new DataInputStream(con.getInputStream());
            // The metadata block follows metaInt bytes of audio; its length byte counts 16-byte units.
            in.readFully(new byte[metaInt]);
            // e.g. a length byte of 2 gives a 32-byte block, while 0 gives an empty block and
            // therefore no title.
            byte[] meta = new byte[in.readUnsignedByte() * 16];
            in.readFully(meta);
            in.close();
            parse(new String(meta, "UTF-8"));
        } finally {
            con.disconnect();
        }
    }

    private void parse(String meta) {
        int start = meta.indexOf("StreamTitle='");
        if (start < 0)
            return;
        start += "StreamTitle='".length();
        int end = meta.indexOf("';", start);
        // Without a closing "';", the rest of the block is taken; trim also strips the zero bytes
        // that pad the block.
        String streamTitle = (end < 0 ? meta.substring(start) : meta.substring(start, end)).trim();
        int dash = streamTitle.indexOf(" - ");
        if (dash < 0) {
            mTitle = streamTitle;
        } else {
            // e.g. "Artist A - Song B" gives artist "Artist A" and title "Song B"; text with no "
            // - " becomes the whole title.
            mArtist = streamTitle.substring(0, dash).trim();
            mTitle = streamTitle.substring(dash + 3).trim();
        }
    }

    public String getTitle() {
        return mTitle;
    }

    public String getArtist() {
        return mArtist;
    }
}
