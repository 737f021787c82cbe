/*
 * Fetches a page's text with Jsoup and turns any I/O failure into an empty string, so callers
 * always get a string back.
 */
package com.solverio.client.downloader;

import android.util.Log;

import java.io.IOException;

import org.jsoup.Jsoup;

public class Downloader {

    /**
     * Fetches the page at url and returns its body; on an I/O failure logs it and returns "".
     */
    public static String download(String url) {
        try {
            // ignoreContentType accepts non-HTML responses, and maxBodySize(0) lifts the body size
            // limit.
            return Jsoup.connect(url).ignoreContentType(true).maxBodySize(0).execute().body();
        } catch (IOException e) {
            Log.e("Downloader", "Could not fetch " + url, e);
            return "";
        }
    }
}
