/*
 * Fetches one video's get_video_info reply, reads it as a URL-encoded form and turns each entry of
 * its stream map into a YouTubeDownloadItem. getList does the fetch through
 * YouTubePlayList.getByteArrayFromURL and calls parse twice: once on the whole reply, then once on
 * each comma-separated stream entry, so stream fields are decoded a second time. Nothing is
 * cached, and each getList call makes a new request.
 */
package com.rennedex.android.media.AstiMediaPlayer;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The downloadable streams of one YouTube video, read from get_video_info.
 */
public class YouTubeDownloadList {

    private static final String VIDEO_INFO_URL = "http://www.youtube.com/get_video_info?video_id=";

    private String videoId;

    public YouTubeDownloadList(String videoId) {
        this.videoId = videoId;
    }

    /**
     * One item per stream offered; empty when the request or the reply fails.
     */
    public ArrayList<YouTubeDownloadItem> getList() {
        ArrayList<YouTubeDownloadItem> list = new ArrayList<YouTubeDownloadItem>();
        try {
            byte[] reply = YouTubePlayList.getByteArrayFromURL(VIDEO_INFO_URL + videoId);
            HashMap<String, String> info = parse(new String(reply, "UTF-8"));
            // Any status other than ok, a missing status included, gives an empty list.
            if (!"ok".equals(info.get("status"))) {
                return list;
            }
            String title = info.get("title");
            // Characters a file name may not hold become "_".
            String fileName = (title == null ? videoId : title).replaceAll("[\\\\/:*?\"<>|\\n\\r\\t]", "_");
            // A reply without url_encoded_fmt_stream_map throws here, and the catch below then
            // returns an empty list.
            for (String stream : info.get("url_encoded_fmt_stream_map").split(",")) {
                HashMap<String, String> fmt = parse(stream);
                String url = fmt.get("url");
                String type = fmt.get("type");
                if (url == null || type == null) {
                    continue;
                }
                if (fmt.containsKey("sig")) {
                    url += "&signature=" + fmt.get("sig");
                }
                // "video/mp4; codecs=..." gives ".mp4", "video/x-flv" gives ".flv".
                String mime = type.split(";")[0].trim();
                String extension = "." + mime.substring(mime.indexOf('/') + 1).replace("x-", "");
                // The display name is the quality followed by the MIME type, for example "medium
                // video/mp4". The file name is the cleaned title plus the extension.
                list.add(new YouTubeDownloadItem(fmt.get("quality") + " " + mime, extension, fileName + extension, url));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure partway through drops the items already added, so the caller gets every
            // stream or none.
            list.clear();
        }
        return list;
    }

    /**
     * Splits on "&" and decodes key and value as UTF-8. A pair with no "=" or with an empty key is
     * dropped, and a repeated key keeps its last value. For example, "a=1&b=x%2By" gives a=1 and
     * b=x+y.
     */
    private static HashMap<String, String> parse(String form) throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    public static class YouTubeDownloadItem {
        private String listDispName;
        private String extension;
        private String fileName;
        private String downloadUrl;

        public YouTubeDownloadItem(String listDispName, String extension, String fileName, String downloadUrl) {
            this.listDispName = listDispName;
            this.extension = extension;
            this.fileName = fileName;
            this.downloadUrl = downloadUrl;
        }

        public String getListDispName() {
            return listDispName;
        }

        public String getExtension() {
            return extension;
        }

        public String getFileName() {
            return fileName;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
