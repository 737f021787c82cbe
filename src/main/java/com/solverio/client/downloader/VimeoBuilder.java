/*
 * Turns a Vimeo video URL into a downloadable MP4 address and file name. process takes the video
 * ID from the URL's last path segment, fetches the player page and reads the last script tag. It
 * parses the "progressive" JSON array found there and stores the first entry's URL and a name in
 * myFile. getFile returns that object, which stays empty until process has run and succeeded.
 */
package com.solverio.client.downloader;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class VimeoBuilder extends FileBuilder {
    private String url;
    private MyFile myFile;
    public VimeoBuilder(String url) {
        this.url = url;
        myFile = new MyFile();
    }

    @Override
    public MyFile getFile() {
        return this.myFile;
    }

    public String cleanUrl() {
        List<String> parts = new ArrayList<>();
        for(String part : url.split("/")) {
            parts.add(part);
        }
        String ID = parts.get(parts.size() - 1);
        return "https://player.vimeo.com/video/"+ ID;
    }

    @Override
    public void process() {
        String url = cleanUrl();
        Log.d("URL", url);
        String pageContent = Downloader.download(url);
        Document doc = Jsoup.parse(pageContent, url);
        String data = doc.select("script").last().html();
        String pattern = "\"progressive\"(.*)\"ga_acc";
        // The matched text gets a leading brace and loses its trailing ,"ga_acc marker, so
        // JSONObject can read the progressive array from it.
        data = "{" + matchGroup(pattern, data, 0);
        data = data.replace(",\"ga_acc", "");
        try {
            JSONObject obj = new JSONObject(data);
            JSONArray jArray = obj.getJSONArray("progressive");
            // only the first progressive entry is used
            if (jArray.length() > 0)
            {
                // The name is the last URL segment plus ".mp4", for example "12345.mp4".
                myFile.setName(getFileName() + ".mp4");
                JSONObject oneObject = jArray.getJSONObject(0);
                if(oneObject.getString("quality").equals("360p")) {
                    myFile.setUrl(oneObject.getString("url"));
                } else if (oneObject.getString("quality").equals("270p")){
                    myFile.setUrl(oneObject.getString("url"));
                } else {
                    myFile.setUrl(oneObject.getString("url"));
                }
            }
        }catch (JSONException e) {
            // On a parse failure myFile keeps no URL, and the error is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Reads the original url field, not the player URL built by cleanUrl.
     */
    public String getFileName() {
        List<String> parts = new ArrayList<>();
        for(String part : url.split("/")) {
            parts.add(part);
        }
        return parts.get(parts.size() - 1);
    }
}
