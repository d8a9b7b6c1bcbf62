package app.reader.android.core.data;

import android.media.MediaPlayer;

/** Plays an article's video; released with the article's view. */
public class ArticleVideoPlayer {
    public final MediaPlayer player = new MediaPlayer();

    public void release() {
        player.release();
    }
}
