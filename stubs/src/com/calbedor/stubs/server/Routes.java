/*
 * Part of the content server stand-in (see ContentServer): the computed answers, one registering
 * class an area of the app, each in this package.
 */
package com.calbedor.stubs.server;

final class Routes {

    private Routes() {
    }

    static void registerAll() {
        // Each area's routes register here, one line each.
        ComponentsRoutes.register();
        XvDlSearchRoutes.register();
        TvVideoRoutes.register();
        ReaderPicRoutes.register();
        XvPagesRoutes.register();
        XvStartRoutes.register();
        MusicRadioRoutes.register();
    }
}
