package com.ss.android.download.api.config;

/**
 * Stand-in for a type of a vendor ad SDK's download library that DownloadManager2 and
 * DownloadBuilder name; nothing in the project calls a member of it.
 */
public class DownloadLayoutConfig {
}
