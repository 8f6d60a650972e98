package com.calbedor.media.app.pic.entity;

/**
 * One picture of the waterfall lists.
 */
public class PicInfo {
}
