/*
 * Part of the content server stand-in (see ContentServer): the search answer of the newer
 * screens, computed from the keyword, tag and page over the items in vtibet/search_items.json.
 */
package com.calbedor.stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class XvDlSearchRoutes {
    private static final String HOST = "m.media.example";
    private static final int PAGE_SIZE = 10;

    private XvDlSearchRoutes() {
    }

    static void register() {
        ContentServer.route(HOST, "/vtibet/search.json", request -> {
            try {
                return search(request);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
    }

    private static byte[] search(ContentServer.Request request) throws IOException, JSONException {
        String keyword = request.param("keyword", "").trim().toLowerCase(Locale.ROOT);
        String tag = request.param("tag", "0");
        int page = Integer.parseInt(request.param("pageindex", "0"));
        JSONArray items = new JSONObject(ContentServer.read(HOST, "/vtibet/search_items.json")).getJSONArray("items");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String text = (item.optString("title") + " " + item.optString("desc")).toLowerCase(Locale.ROOT);
            boolean tagged = "0".equals(tag) || tag.equals(item.optString("type"));
            if (!keyword.isEmpty() && text.contains(keyword) && tagged) {
                found.add(item);
            }
        }
        JSONArray datas = new JSONArray();
        for (int i = page * PAGE_SIZE; i < Math.min(found.size(), (page + 1) * PAGE_SIZE); i++) {
            JSONObject item = found.get(i);
            JSONObject doc = new JSONObject();
            doc.put("channelType", channelType(item.optString("type")));
            doc.put("channels", new JSONArray().put(item));
            datas.put(doc);
        }
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        answer.put("message", "");
        answer.put("page_info", new JSONObject().put("count", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        answer.put("datas", datas);
        return answer.toString().getBytes("UTF-8");
    }

    /** The list row the app draws for an item type: audio 21, video 22, text 23, TV channel 8. */
    private static int channelType(String type) {
        switch (type) {
            case "4":
                return 21;
            case "5":
                return 22;
            case "6":
                return 23;
            default:
                return 8;
        }
    }
}
