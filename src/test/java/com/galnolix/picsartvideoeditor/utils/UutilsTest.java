/*
 * Robolectric tests of the static helpers in uutils. They cover the app folder under external
 * storage, copying, trimming a name, detecting video files, deleting, reading the video width, the
 * media-scan broadcast, dp-to-px conversion and the shape of the date string. HomeActivity serves
 * only as a Context where one is needed.
 */
package com.galnolix.picsartvideoeditor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import com.galnolix.picsartvideoeditor.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UutilsTest {

    @Test
    public void files() throws Exception {
        String folder = uutils.makeAppFolder("VideoEditor");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "VideoEditor").getPath(), folder);
        assertTrue(new File(folder).isDirectory());
        // makeAppFolder creates the directory and returns its path, and a second call on an
        // existing folder returns the same path.
        assertEquals(folder, uutils.makeAppFolder("VideoEditor"));

        File source = new File(folder, "clip.mp4");
        Files.write(source.toPath(), "frames".getBytes(StandardCharsets.UTF_8));
        String copy = folder + "/copy.mp4";
        uutils.copyFile(source.getPath(), copy);
        assertEquals("frames", new String(Files.readAllBytes(new File(copy).toPath()), StandardCharsets.UTF_8));

        // The extension is cut off but the folder part stays. A name whose only dot is the first
        // character comes back unchanged.
        assertEquals(folder + "/copy", uutils.getFileNameFromPath(copy));
        assertEquals(".hidden", uutils.getFileNameFromPath(".hidden"));
        assertTrue(uutils.isVideoFile(copy));
        assertFalse(uutils.isVideoFile(folder + "/notes.txt"));

        // deleteFile is an instance method, unlike the other helpers; it removes only the copy and
        // leaves the source in place.
        new uutils().deleteFile(copy);
        assertFalse(new File(copy).exists());
        assertTrue(source.exists());
    }

    @Test
    public void media() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        File video = new File(Environment.getExternalStorageDirectory(), "saved.mp4");
        // The shadow serves this width for the path, so the file need not exist for getVideoWidth
        // to return 640.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(),
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        assertEquals(640, uutils.getVideoWidth(video.getPath()));

        uutils.broadcastForFileSave(activity, video);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Exactly one broadcast must be sent, a scan request carrying the file's URI.
        assertEquals(1, sent.size());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(0).getAction());
        assertEquals(Uri.fromFile(video), sent.get(0).getData());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void displayAndTime() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The hdpi density is 1.5, so 3 dp is 4.5 px, and the helper is expected to return 4.
        assertEquals(4, uutils.dpToPx(activity, 3f));
        // The pattern checks eight digits, then a two-digit value from 01 to 12, then four more
        // digits, then at least one non-digit.
        assertTrue(uutils.getDateString().matches("\\d{8}(0[1-9]|1[0-2])\\d{4}\\D+"));
    }
}
