package cn.m4399.ad.advert.video;

/**
 * The video player page of a portrait host; the manifest gives it the portrait orientation.
 */
public class VideoActivityPort extends VideoActivityLand {
}
