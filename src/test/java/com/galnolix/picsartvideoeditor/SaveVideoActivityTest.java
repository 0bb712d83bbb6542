/*
 * Robolectric tests that start SaveVideoActivity through StartSaveScreen's start, idleUntil and
 * watchLoop helpers. They check looping playback from a file and over HTTP, the player's release
 * and rebuild across pause and resume, the tap to pause, sharing, the home button and the back
 * dialogs. Before each test a sample clip is copied into the VideoEditor folder under a fake
 * external storage root. Two pieces of static state carry over between tests: the storage path and
 * StringUtils.identify_save_act, which the setup resets every time.
 */
package com.galnolix.picsartvideoeditor;

import static com.galnolix.picsartvideoeditor.StartSaveScreen.idleUntil;
import static com.galnolix.picsartvideoeditor.StartSaveScreen.start;
import static com.galnolix.picsartvideoeditor.StartSaveScreen.watchLoop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.galnolix.picsartvideoeditor.utils.StringUtils;
import com.galnolix.picsartvideoeditor.utils.uutils;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SaveVideoActivityTest {
    /** One storage root for all tests: FileProvider keeps the first root it sees for its authority. */
    private static Path storage;
    private File video;

    @Before
    public void videoUnderExternalStorage() throws Exception {
        if (storage == null) {
            storage = Files.createTempDirectory("external-storage");
        }
        ShadowEnvironment.setExternalStorageDirectory(storage);
        // Reset before every test because backFromDownloadsJustCloses sets this static field to
        // another value, which would otherwise leak into the tests that run after it.
        StringUtils.identify_save_act = "Watermarkactivity";
        // makeAppFolder creates the VideoEditor folder under the external storage root set just
        // above and returns its path, as UutilsTest shows.
        video = new File(uutils.makeAppFolder("VideoEditor"), "video.mp4");
        try (InputStream clip = getClass().getResourceAsStream("/sample.mp4")) {
            // REPLACE_EXISTING is needed because the storage root is reused and a test that keeps
            // the file leaves it behind; the tests that delete it get a fresh copy here.
            Files.copy(clip, video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Advances the main looper's clock by the given time and runs the tasks that fall due, for
     * example the 1000 ms hide of the play and pause icons.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void fileIsPreviewedAndStartsAgainAtItsEnd() throws Exception {
        SaveVideoActivity activity = start(video.getPath()).get();
        assertEquals(View.GONE, activity.findViewById(R.id.cv_next).getVisibility());
        AtomicInteger[] loop = watchLoop(activity);
        // Waits until the player is READY again after an end. Exactly one end and a position under
        // 500 ms then show that the screen restarted the clip from its beginning rather than
        // stopping.
        idleUntil(() -> loop[1].get() > 0);
        assertEquals(1, loop[0].get());
        assertTrue(activity.simpleExoPlayer.getPlayWhenReady());
        assertTrue(activity.simpleExoPlayer.getCurrentPosition() < 500);
    }

    @Test
    public void httpUrlIsStreamed() throws Exception {
        byte[] clip = Files.readAllBytes(video.toPath());
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port. Every request gets a 200 with the whole clip,
        // and the counter proves that the player fetched it over HTTP.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.mp4", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, clip.length);
            exchange.getResponseBody().write(clip);
            exchange.close();
        });
        server.start();
        try {
            SaveVideoActivity activity = start("http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4").get();
            AtomicInteger[] loop = watchLoop(activity);
            idleUntil(() -> loop[1].get() > 0);
            assertTrue(requests.get() > 0);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void pauseReleasesThePlayerAndResumeBuildsANewOneFromTheStart() throws Exception {
        ActivityController<SaveVideoActivity> controller = start(video.getPath());
        SaveVideoActivity activity = controller.get();
        SimpleExoPlayer first = activity.simpleExoPlayer;
        // The wait ensures the first player has really started, so its later IDLE state comes from
        // the release and not from never having loaded.
        idleUntil(() -> first.getCurrentPosition() > 0);

        controller.pause();
        // On pause the field is cleared and the old player drops to IDLE. On resume a different
        // instance is built that starts at 0 with playWhenReady set.
        assertNull(activity.simpleExoPlayer);
        assertEquals(Player.STATE_IDLE, first.getPlaybackState());

        controller.resume();
        assertNotNull(activity.simpleExoPlayer);
        assertNotSame(first, activity.simpleExoPlayer);
        assertEquals(0, activity.simpleExoPlayer.getCurrentPosition());
        assertTrue(activity.simpleExoPlayer.getPlayWhenReady());
    }

    @Test
    public void tapPausesThenResumesAndFlashesTheIcon() {
        SaveVideoActivity activity = start(video.getPath()).get();
        View player = activity.findViewById(R.id.bt_full_player);
        View play = activity.findViewById(R.id.iv_play);
        View pause = activity.findViewById(R.id.iv_pause);

        // A tap on the full-player view toggles playback. Pausing shows iv_play and resuming shows
        // iv_pause, and each icon is gone again after 1000 ms of looper time.
        player.performClick();
        assertFalse(activity.simpleExoPlayer.getPlayWhenReady());
        assertEquals(View.VISIBLE, play.getVisibility());
        idleFor(1000);
        assertEquals(View.GONE, play.getVisibility());

        player.performClick();
        assertTrue(activity.simpleExoPlayer.getPlayWhenReady());
        assertEquals(View.VISIBLE, pause.getVisibility());
        idleFor(1000);
        assertEquals(View.GONE, pause.getVisibility());
    }

    private static Intent opened(SaveVideoActivity activity, Class<?> screen) {
        // Takes the next started activity off the shadow's queue and checks which class it
        // targets. If nothing was started, getComponent throws on the null intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The chooser that the screen started, and the send inside it. */
    private static Intent sentThroughChooser(SaveVideoActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is a content URI under the app's provider authority, mapped from the file's
        // place below the external storage root. It matches only because all tests share one
        // storage root.
        assertEquals("video/*", send.getType());
        assertEquals(Uri.parse("content://com.galnolix.picsartvideoeditor.provider/external_files/VideoEditor/video.mp4"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(StringUtils.SHARE_TEXT + " " + StringUtils.PLAY_STORE_URL, send.getStringExtra(Intent.EXTRA_TEXT));
        return send;
    }

    @Test
    public void sharesToAnInstalledApp() {
        // Registers a launcher activity for the package that iv_whatsapp targets, so the screen
        // sees that package as installed and pins the send to it.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName launcher = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);

        SaveVideoActivity activity = start(video.getPath()).get();
        activity.findViewById(R.id.iv_whatsapp).performClick();
        assertEquals("com.whatsapp", sentThroughChooser(activity).getPackage());
    }

    @Test
    public void aMissingAppIsToldAndNothingIsSent() {
        // No matching packages are registered here, so each of the four buttons is expected to
        // toast a message starting with "install " and to start no activity.
        SaveVideoActivity activity = start(video.getPath()).get();
        for (int id : new int[]{R.id.iv_whatsapp, R.id.iv_facebook, R.id.iv_instagram, R.id.iv_twitter}) {
            // Cleared on every pass so that the latest toast checked below belongs to this click
            // and not to the previous button.
            ShadowToast.reset();
            activity.findViewById(id).performClick();
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("install "));
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void sharesToAnyApp() {
        SaveVideoActivity activity = start(video.getPath()).get();
        activity.findViewById(R.id.iv_more_app).performClick();
        // iv_more_app leaves the package unset, so the chooser may offer any app that handles the
        // send.
        assertNull(sentThroughChooser(activity).getPackage());
    }

    @Test
    public void homeOpensHomeInAFreshTaskAndCloses() {
        SaveVideoActivity activity = start(video.getPath()).get();
        activity.findViewById(R.id.imghome).performClick();
        Intent home = opened(activity, HomeActivity.class);
        // The flags must be exactly NEW_TASK | CLEAR_TASK, and the screen itself must finish after
        // opening home.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(home.getBooleanExtra("ToHome", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromDownloadsJustCloses() {
        // With this value, back closes the screen directly and the save dialog is never shown.
        StringUtils.identify_save_act = "DownloaddeActivity";
        SaveVideoActivity activity = start(video.getPath()).get();
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(activity.saveVideoDialog.isShowing());
    }

    @Test
    public void backAsksToSaveAndSaveGoesHome() {
        SaveVideoActivity activity = start(video.getPath()).get();
        activity.findViewById(R.id.iv_back).performClick();
        // With the default value, back shows the save dialog and pauses the player while it is up.
        assertTrue(activity.saveVideoDialog.isShowing());
        assertFalse(activity.simpleExoPlayer.getPlayWhenReady());

        activity.saveVideoDialog.findViewById(R.id.bt_save).performClick();
        assertFalse(activity.saveVideoDialog.isShowing());
        assertTrue(video.exists());
        // Saving keeps the file, sends a media-scan broadcast for its file URI as the first
        // broadcast, and opens home with CLEAR_TOP as its only flag.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(video), scan.getData());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, opened(activity, HomeActivity.class).getFlags());

        // Once the dialog has closed, the system back action also opens home.
        activity.onBackPressed();
        assertFalse(activity.saveVideoDialog.isShowing());
        opened(activity, HomeActivity.class);
    }

    @Test
    public void leavingTheSaveDialogDeletesTheVideoAndCloses() {
        SaveVideoActivity activity = start(video.getPath()).get();
        activity.findViewById(R.id.iv_back).performClick();
        // Leaving from the save dialog deletes the clip, finishes the screen and closes the
        // dialog.
        activity.saveVideoDialog.findViewById(R.id.bt_leave).performClick();
        assertFalse(video.exists());
        assertTrue(activity.isFinishing());
        assertFalse(activity.saveVideoDialog.isShowing());
    }

    @Test
    public void goBackDialogContinuesPlayingOrLeaves() {
        SaveVideoActivity activity = start(video.getPath()).get();
        // onClickBack pauses the player and shows goBackDialog. Continue resumes playback, while
        // leave deletes the clip and finishes the screen.
        activity.onClickBack();
        assertTrue(activity.goBackDialog.isShowing());
        assertFalse(activity.simpleExoPlayer.getPlayWhenReady());
        activity.goBackDialog.findViewById(R.id.bt_continue).performClick();
        assertFalse(activity.goBackDialog.isShowing());
        assertTrue(activity.simpleExoPlayer.getPlayWhenReady());

        activity.onClickBack();
        activity.goBackDialog.findViewById(R.id.bt_leave).performClick();
        assertFalse(video.exists());
        assertTrue(activity.isFinishing());
        assertFalse(activity.goBackDialog.isShowing());
    }
}
