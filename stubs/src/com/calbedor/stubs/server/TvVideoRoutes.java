/*
 * Part of the content server stand-in (see ContentServer): the MAS media service's prePlay API that
 * the video player asks for a video's streams (PrePlayTask: MASURL + /openapi/pages.do). It answers
 * method=prePlay with the stream info kept for the masId of the "json" parameter in mas/<masId>.json.
 */
package com.calbedor.stubs.server;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TvVideoRoutes {

    static final String HOST = "m.media-portal.example";
    private static final Pattern MAS_ID = Pattern.compile("\"masId\"\\s*:\\s*\"?(\\d+)");

    private TvVideoRoutes() {
    }

    static void register() {
        ContentServer.route(HOST, "/mas/openapi/pages.do", TvVideoRoutes::prePlay);
    }

    private static byte[] prePlay(ContentServer.Request request) throws IOException {
        Matcher m = MAS_ID.matcher(request.param("json", ""));
        if (!"prePlay".equals(request.param("method", "")) || !m.find()) {
            return null;
        }
        if (!ContentServer.file(HOST, "mas/" + m.group(1) + ".json").isFile()) {
            return null;
        }
        return ContentServer.read(HOST, "mas/" + m.group(1) + ".json").getBytes("UTF-8");
    }
}
