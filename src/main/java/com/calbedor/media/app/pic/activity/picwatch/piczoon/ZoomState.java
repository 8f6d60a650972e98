package com.calbedor.media.app.pic.activity.picwatch.piczoon;

import java.util.Observable;

/**
 * The zoom and pan of an ImageZoomView, observed by the view.
 */
public class ZoomState extends Observable {
}
