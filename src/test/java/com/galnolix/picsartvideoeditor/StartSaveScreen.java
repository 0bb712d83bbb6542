package com.galnolix.picsartvideoeditor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Starts the save screen as the host does, on the video named by -Dvideopath (a file path or an
 * http URL), plays it to its end and on into the screen's restart, then pauses and closes it.
 * Left out of the plain test run: mvn test -Dtest=StartSaveScreen -Dvideopath=/abs/path/clip.mp4
 */
@RunWith(RobolectricTestRunner.class)
public class StartSaveScreen {

    /** Starts the save screen as the host does, with the "videopath" extra. */
    static ActivityController<SaveVideoActivity> start(String videoPath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveVideoActivity.class)
                .putExtra("videopath", videoPath);
        return Robolectric.buildActivity(SaveVideoActivity.class, intent).setup();
    }

    /** Runs the main looper, and lets the player's own threads run, until done says so. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int round = 0; round < 5000 && !done.getAsBoolean(); round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Counts the player's ends, and its returns to READY after one. */
    static AtomicInteger[] watchLoop(SaveVideoActivity activity) {
        final AtomicInteger[] endsAndRestarts = {new AtomicInteger(), new AtomicInteger()};
        activity.simpleExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_ENDED) {
                    endsAndRestarts[0].incrementAndGet();
                } else if (state == Player.STATE_READY && endsAndRestarts[0].get() > 0) {
                    endsAndRestarts[1].incrementAndGet();
                }
            }
        });
        return endsAndRestarts;
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<SaveVideoActivity> controller = start(System.getProperty("videopath"));
        final AtomicInteger[] loop = watchLoop(controller.get());
        idleUntil(() -> loop[1].get() > 0);
        System.out.println("played to the end and started again");
        controller.pause().stop().destroy();
    }
}
