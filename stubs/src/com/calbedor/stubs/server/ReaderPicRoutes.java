/*
 * Part of the content server stand-in (see ContentServer): the picture lists whose first page is
 * their folder's URL (PicFNoTopPicFrag, PicfilmFragNoTopPic: page 1 = ".../", later pages =
 * ".../documents_<n>.json"). A folder URL is answered with the folder's index.json.
 */
package com.calbedor.stubs.server;

import java.io.File;
import java.nio.file.Files;

final class ReaderPicRoutes {

    static final String HOST = "m.media-portal.example";
    private static final String[] FOLDERS = {"/tk/hot/", "/tk/film/posters/"};

    private ReaderPicRoutes() {
    }

    static void register() {
        for (String folder : FOLDERS) {
            ContentServer.route(HOST, folder, request -> {
                File index = ContentServer.file(HOST, request.path + "index.json");
                return index.isFile() ? Files.readAllBytes(index.toPath()) : null;
            });
        }
    }
}
