package com.ss.android.download.api.listener;

/**
 * Stand-in for a type of a vendor ad SDK's download library that DownloadManager2 and
 * DownloadBuilder name; nothing in the project calls a member of it.
 */
public class DownloadListenerHolder {
}
