/*
 * Part of the content server stand-in (see ContentServer): the start screens. The service host's
 * leancloudopenapi.action answers a signed-in user (a session token) with the subscription row of
 * the asked language (method = 0 Tibetan, 1 Chinese), read from service.example/subscriptions.json.
 */
package com.calbedor.stubs.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

final class XvStartRoutes {
    private static final String HOST = "service.example";

    private XvStartRoutes() {
    }

    static void register() {
        ContentServer.route(HOST, "/leancloudopenapi.action", request -> {
            try {
                JSONObject answer = new JSONObject();
                JSONObject rows = new JSONObject(ContentServer.read(HOST, "/subscriptions.json"));
                JSONObject row = rows.optJSONObject(request.param("method", ""));
                if (request.param("sessionToken", "").isEmpty()) {
                    answer.put("code", 1).put("message", "not signed in");
                } else if (row == null) {
                    answer.put("code", 1).put("message", "unknown method");
                } else {
                    answer.put("code", 0).put("message", "").put("datas", row);
                }
                return answer.toString().getBytes("UTF-8");
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
    }
}
