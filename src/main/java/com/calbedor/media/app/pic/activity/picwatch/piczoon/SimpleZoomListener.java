package com.calbedor.media.app.pic.activity.picwatch.piczoon;

/**
 * Turns touches into changes of a ZoomState.
 */
public class SimpleZoomListener {
}
