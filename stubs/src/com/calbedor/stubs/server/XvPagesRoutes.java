/*
 * Part of the content server stand-in (see ContentServer): the content pages of the newer screens.
 * channel.json answers a channel's header by channelID; channel_lists.json and programa_lists.json
 * answer one page (pageindex, pagesize) of a sub-channel's or a column's items, all read from
 * vtibet/xvpages/channels.json and vtibet/xvpages/lists.json.
 */
package com.calbedor.stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

final class XvPagesRoutes {
    private static final String HOST = "m.media.example";

    private XvPagesRoutes() {
    }

    static void register() {
        ContentServer.route(HOST, "/vtibet/channel.json", request -> {
            try {
                JSONObject channels = new JSONObject(ContentServer.read(HOST, "/vtibet/xvpages/channels.json"));
                JSONObject header = channels.optJSONObject(request.param("channelID", ""));
                if (header == null) {
                    return answer(1, "no such channel").toString().getBytes("UTF-8");
                }
                return answer(0, "").put("datas", header).toString().getBytes("UTF-8");
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
        ContentServer.route(HOST, "/vtibet/channel_lists.json", XvPagesRoutes::page);
        ContentServer.route(HOST, "/vtibet/programa_lists.json", XvPagesRoutes::page);
    }

    private static byte[] page(ContentServer.Request request) throws IOException {
        try {
            JSONObject lists = new JSONObject(ContentServer.read(HOST, "/vtibet/xvpages/lists.json"));
            JSONArray items = lists.optJSONArray(request.param("channelID", ""));
            if (items == null) {
                return answer(1, "no such channel").toString().getBytes("UTF-8");
            }
            int index = Integer.parseInt(request.param("pageindex", "0"));
            int size = Integer.parseInt(request.param("pagesize", "20"));
            JSONArray datas = new JSONArray();
            for (int i = index * size; i < Math.min(items.length(), (index + 1) * size); i++) {
                JSONObject item = items.getJSONObject(i);
                datas.put(new JSONObject()
                        .put("channelType", channelType(item.optString("type")))
                        .put("channels", new JSONArray().put(item)));
            }
            int pages = (items.length() + size - 1) / size;
            return answer(0, "").put("page_info", new JSONObject().put("count", pages))
                    .put("datas", datas).toString().getBytes("UTF-8");
        } catch (JSONException | NumberFormatException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject answer(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    /** The list row the app draws for an item type: audio 21, video 22, article 23. */
    private static int channelType(String type) {
        switch (type) {
            case "4":
                return 21;
            case "5":
                return 22;
            default:
                return 23;
        }
    }
}
