/*
 * Both frames come from one helper. It opens a MediaMetadataRetriever on the url, reads one frame
 * and releases the retriever in a finally block, ignoring any error from release.
 */
package sdk.ad.core.util.player;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * The first and last frames of a video url; null when they cannot be read.
 */
public class VideoThumbnails {
    public static Bitmap getStartFrame(String url) {
        return frame(url, false);
    }

    public static Bitmap getEndFrame(String url) {
        return frame(url, true);
    }

    private static Bitmap frame(String url, boolean last) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The empty header map selects the setDataSource form that takes a network url.
            retriever.setDataSource(url, new HashMap<String, String>());
            long timeUs = 0;
            if (last) {
                // The duration metadata is in milliseconds, but getFrameAtTime takes microseconds,
                // so 15000 ms becomes 15,000,000 us. A missing duration makes parseLong throw, and
                // the method returns null.
                timeUs = Long.parseLong(retriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
            }
            return retriever.getFrameAtTime(timeUs);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
