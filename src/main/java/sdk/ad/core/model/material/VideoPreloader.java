package sdk.ad.core.model.material;

import java.util.HashMap;
import java.util.Map;

import sdk.ad.core.util.player.PlayerException;
import sdk.ad.core.util.player.VideoPlayer;

/**
 * Players that started buffering a video before it is shown, one per url; each is handed out once.
 */
public class VideoPreloader {
    private static final Map<String, VideoPlayer> players = new HashMap<>();

    public static void preload(String url) {
        VideoPlayer player = new VideoPlayer();
        try {
            player.setVideoUrl(url);
            // A second preload of the same url replaces the earlier player and releases it.
            VideoPlayer old = players.put(url, player);
            if (old != null) {
                old.release();
            }
        } catch (PlayerException e) {
            player.release();
        }
    }

    public static VideoPlayer getPlayer(String url) {
        // The player is removed, so a second call for the url gets null. The caller then owns the
        // player and its release.
        return players.remove(url);
    }
}
