/*
 * Part of the content server stand-in (see ContentServer): the music bar's album cover lookup
 * (MusicPlayControl asks m.media.example/search/music/list?masId=<id>). It answers {"ablum": url}
 * with the cover listed for that masid in m.media-portal.example/music/covers.tsv, or nothing.
 */
package com.calbedor.stubs.server;

import java.io.IOException;

final class MusicRadioRoutes {

    private MusicRadioRoutes() {
    }

    static void register() {
        ContentServer.route("m.media.example", "/search/music/list", MusicRadioRoutes::cover);
    }

    private static byte[] cover(ContentServer.Request request) throws IOException {
        String masId = request.param("masId", "");
        for (String line : ContentServer.read("m.media-portal.example", "music/covers.tsv").split("\n")) {
            String[] f = line.split("\t");
            if (f.length == 2 && f[0].equals(masId)) {
                return ("{\"ablum\":\"" + f[1] + "\"}").getBytes("UTF-8");
            }
        }
        return null;
    }
}
