/*
 * Shared steps for the clip tests. keep writes CLIP into the file the app uses for a kept clip,
 * and stored resolves a path under external storage, where downloads are expected to land. plays
 * waits until a player exists and is playing, then checks its data source. tapBoth uses the HTTP
 * client's thread pool to tell when the download started by the first tap has finished. icon turns
 * an ImageView's drawable back into the resource id it was created from.
 */
package com.sydelix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import com.sydelix.sajiao.App;
import com.sydelix.sajiao.http.HttpResponseApi;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Supplier;
import org.robolectric.shadows.util.DataSource;

/** Steps of the clip tests: a kept clip, where downloads land, what a player plays, a button's icon. */
abstract class ClipCase extends AppCase {
    /**
     * Its contents do not matter: served and kept copies are only compared byte for byte, and 5000
     * bytes is large enough to give more than one progress report.
     */
    static final byte[] CLIP = new byte[5000];

    static File keep(String name) throws Exception {
        return Files.write(App.proceMusicFile(name).toPath(), CLIP).toFile();
    }

    static File stored(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    static void plays(Supplier<MediaPlayer> player, File clip) {
        // The supplier is read again on every check because the player field can still be null
        // right after the click.
        idleUntil(() -> player.get() != null && player.get().isPlaying());
        assertEquals(DataSource.toDataSource(clip.getAbsolutePath()), shadowOf(player.get()).getDataSource());
    }

    /** Taps a view that starts a download (a row whose clip isn't kept), then at once another, and lets the download end. */
    static void tapBoth(View startsDownload, View next) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) HttpResponseApi.client.getThreadPool();
        // The count is taken before the clicks, so the wait ends only once at least one more task
        // has completed.
        long done = pool.getCompletedTaskCount();
        startsDownload.performClick();
        next.performClick();
        idleUntil(() -> pool.getCompletedTaskCount() > done);
        idle();
    }

    static int icon(View button) {
        // This returns an R.drawable id, so callers can compare it directly against
        // R.drawable.play or R.drawable.pause.
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }
}
