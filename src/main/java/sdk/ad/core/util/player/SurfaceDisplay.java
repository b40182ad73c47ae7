/*
 * Binds a MediaPlayer to a SurfaceView, whichever of the two is ready first. attach sets the
 * display at once if the surface is already valid; otherwise surfaceCreated sets it later.
 */
package sdk.ad.core.util.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows a player's video on a SurfaceView once its surface exists.
 */
public class SurfaceDisplay implements SurfaceHolder.Callback {
    private final SurfaceHolder holder;
    private MediaPlayer player;

    public SurfaceDisplay(SurfaceView view) {
        holder = view.getHolder();
        // Registering as the callback makes the holder call surfaceCreated when the surface
        // appears.
        holder.addCallback(this);
    }

    void attach(MediaPlayer player) {
        this.player = player;
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // With no player attached yet there is nothing to bind; attach will bind it when it is
        // called.
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
