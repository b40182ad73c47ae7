package app.net.request;

/**
 * The file downloader that RequestManager makes over its queue, with the number of downloads it
 * runs at once; nothing in the SDK starts a download, so it has no other member.
 */
public class Downloader {

    private final RequestQueue requestQueue;
    private final int maxDownloads;

    public Downloader(RequestQueue requestQueue, int maxDownloads) {
        this.requestQueue = requestQueue;
        this.maxDownloads = maxDownloads;
    }
}
