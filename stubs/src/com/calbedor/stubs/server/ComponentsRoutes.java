/*
 * Part of the content server stand-in (see ContentServer): the search of the older modules
 * (SearchActivity's search_path). It answers Type, Searchword and PageIndex from the hits listed in
 * search/index.tsv, a page of PAGE_SIZE at a time.
 */
package com.calbedor.stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class ComponentsRoutes {

    static final String HOST = "m.media-portal.example";
    static final int PAGE_SIZE = 5;
    /** Result type codes for SearchActivity.Type ordinals: All, Reader, Radio, TV, Music, Video, Picture. */
    private static final int[] TYPE_CODES = {-1, 2, 4, 7, 3, 0, 6};

    private ComponentsRoutes() {
    }

    static void register() {
        ContentServer.route(HOST, "/search/search.json", ComponentsRoutes::search);
    }

    private static byte[] search(ContentServer.Request request) throws IOException {
        int type = Integer.parseInt(request.param("Type", "0"));
        String word = request.param("Searchword", "").trim().toLowerCase(Locale.ROOT);
        int page = Integer.parseInt(request.param("PageIndex", "0"));
        List<String[]> hits = new ArrayList<String[]>();
        for (String line : ContentServer.read(HOST, "search/index.tsv").split("\n")) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            boolean typeMatches = type == 0 || Integer.parseInt(f[0]) == TYPE_CODES[type];
            boolean wordMatches = !word.isEmpty() && (f[1].toLowerCase(Locale.ROOT).contains(word)
                    || f[2].toLowerCase(Locale.ROOT).contains(word));
            if (typeMatches && wordMatches) {
                hits.add(f);
            }
        }
        int pageCount = (hits.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        StringBuilder sb = new StringBuilder();
        sb.append("{\"page_info\":{\"page_index\":").append(page).append(",\"page_count\":").append(pageCount)
                .append(",\"count\":").append(hits.size()).append("},\"datas\":[");
        for (int i = page * PAGE_SIZE; i < Math.min(hits.size(), (page + 1) * PAGE_SIZE); i++) {
            String[] f = hits.get(i);
            if (i > page * PAGE_SIZE) {
                sb.append(',');
            }
            sb.append("{\"type\":").append(f[0]).append(",\"title\":").append(quote(f[1]))
                    .append(",\"content\":").append(quote(f[2])).append(",\"link\":").append(quote(f[3])).append('}');
        }
        sb.append("]}");
        return sb.toString().getBytes("UTF-8");
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
