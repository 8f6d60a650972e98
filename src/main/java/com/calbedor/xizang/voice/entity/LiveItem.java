/*
 * Turns one group of a live list from JSON into plain objects with org.json's opt readers. Missing
 * keys become empty strings, and a missing or non-array "docs" or "program" gives an empty list
 * instead of an exception. Each Docs holds one channel's fields, and toListItem turns it into a
 * ListItem.
 */
package com.calbedor.xizang.voice.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of a live list ("cname" and its channels, "docs"). A live page's own answer holds
 * the channels alone.
 */
public class LiveItem {

    private String cname;
    /**
     * Never null; holds only the entries that parsed as objects.
     */
    private List<Docs> docs = new ArrayList<>();

    public LiveItem(JSONObject json) {
        // An absent "cname" gives "", not null.
        cname = json.optString("cname", "");
        JSONArray array = json.optJSONArray("docs");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for an entry that is not an object; such entries are
                // skipped, so positions in docs may differ from the JSON array.
                JSONObject doc = array.optJSONObject(i);
                if (doc != null) {
                    docs.add(new Docs(doc));
                }
            }
        }
    }

    public String getCname() {
        return cname;
    }

    public List<Docs> getDocs() {
        return docs;
    }

    /**
     * One live channel: stream, picture, share texts and the week's programme ("program", seven
     * newline-separated strings, Monday first).
     */
    public static class Docs {
        private String docurl;
        private String wbURL;
        private String freq;
        private String name;
        private String title;
        private String media;
        private String pic;
        private String wbContent;
        private String wbTitle;
        /**
         * Index 0 is Monday. It stays empty when "program" is absent.
         */
        private ArrayList<String> program = new ArrayList<>();

        public Docs(JSONObject json) {
            docurl = json.optString("docurl", "");
            wbURL = json.optString("wbURL", "");
            freq = json.optString("freq", "");
            name = json.optString("name", "");
            title = json.optString("title", "");
            media = json.optString("media", "");
            pic = json.optString("pic", "");
            wbContent = json.optString("wbContent", "");
            wbTitle = json.optString("wbTitle", "");
            JSONArray days = json.optJSONArray("program");
            if (days != null) {
                for (int i = 0; i < days.length(); i++) {
                    // One entry per array element, with "" for a null or missing one, so each
                    // position stays aligned with its day.
                    program.add(days.optString(i, ""));
                }
            }
        }

        public String getWbURL() {
            return wbURL;
        }

        public String getFreq() {
            return freq;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getMedia() {
            return media;
        }

        public String getPic() {
            return pic;
        }

        public String getWbContent() {
            return wbContent;
        }

        public String getWbTitle() {
            return wbTitle;
        }

        /**
         * Raw List of Strings; it returns the internal list, so changes a caller makes show here.
         */
        public List getProgram() {
            return program;
        }

        /** The channel as the live pages take it (extra "item"): they load its docurl. */
        public ListItem toListItem() {
            ListItem item = new ListItem();
            item.setDocurl(docurl);
            // An empty title, which includes a missing "title", falls back to name: {"name":"X"}
            // gives the title X.
            item.setTitle(title.isEmpty() ? name : title);
            item.setContent(wbContent);
            item.setImage(pic);
            return item;
        }
    }
}
