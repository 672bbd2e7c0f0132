/*
 * Drives MainActivity under Robolectric, with the screen's AsyncTask loader held in a paused
 * executor so each test decides when loading ends. The tests check the title bar and rows the
 * screen shows, playback of the template video with each photo moved to its key frame, and that
 * pausing stops the moves while resuming restarts playback. A last test checks that deleteDir
 * removes a folder tree. texts is public so the trim screen tests can reuse it.
 */
package com.video.glitcheffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.video.glitcheffect.muxer.AppUtil;
import com.video.glitcheffect.muxer.FaceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    /**
     * Holds every submitted task until runAll, so the loader cannot finish before the test has
     * filled MANAGER_DATA.
     */
    private final PausedExecutorService loader = new PausedExecutorService();

    @Before
    public void runLoaderByHand() {
        // Must run before launch, which @Before ensures; otherwise the screen's AsyncTasks would
        // go to the default executor.
        ShadowPausedAsyncTask.overrideExecutor(loader);
    }

    @After
    public void restoreLoader() {
        // Restores the default AsyncTask executor so later test classes are not left with this
        // paused one.
        ShadowPausedAsyncTask.reset();
        loader.shutdown();
    }

    /** Starts the screen with the launcher's intent, as the home screen does. */
    private ActivityController<MainActivity> launch(String music) {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.video.glitcheffect");
        if (music != null) {
            intent.putExtra("music", music);
        }
        // setup takes the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private void finishLoader() {
        // runAll runs the loader's background work, then idling the main looper delivers its
        // onPostExecute; the order matters.
        loader.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects the texts depth-first in child order; Button and other TextView subclasses count
     * too.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void opensWithTitleBarAndRowsAndBackArrowCloses() {
        MainActivity activity = launch("Summer Song").get();
        finishLoader();
        List<String> shown = texts(activity.layoutRoot);
        // Only the first assertion prints the whole list, which helps when the title is missing.
        assertTrue(shown.toString(), shown.contains("Music by"));
        assertTrue(shown.contains("Summer Song"));
        assertTrue(shown.contains("Please select 100 photos"));
        assertTrue(shown.contains("Replace music"));

        // The first child of the top bar acts as the back arrow.
        activity.layoutTop.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());

        // An empty music name and no extra at all both fall back to the default title.
        assertTrue(texts(launch("").get().layoutRoot).contains("Magic Slideshow"));
        assertTrue(texts(launch(null).get().layoutRoot).contains("Magic Slideshow"));
    }

    /** One frame per key frame; frame k of photo p stands at (9k, 16k), turned k degrees, at size k + 20. */
    private static ArrayList<FaceData> frames(float alpha) {
        ArrayList<FaceData> frames = new ArrayList<>();
        for (int k = 0; k < 300; k++) {
            FaceData frame = new FaceData();
            frame.pos_x = 9 * k;
            frame.pos_y = 16 * k;
            frame.rotate = k;
            frame.size = k + 20;
            frame.alpha = alpha < 0 ? alpha : alpha + k;
            frames.add(frame);
        }
        return frames;
    }

    private static void assertPlaced(ImageView view, int left, int top, int width, int height) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(left, params.leftMargin);
        assertEquals(top, params.topMargin);
        assertEquals(width, params.width);
        assertEquals(height, params.height);
        // Every photo's frame 30 has rotate 30, so the rotation check is fixed here.
        assertEquals(30f, view.getRotation(), 0f);
    }

    @Test
    public void playsTheVideoAndMovesEachPhotoToItsKeyFrame() throws Exception {
        ActivityController<MainActivity> controller = launch("Summer Song");
        MainActivity activity = controller.get();
        // The rest of the program puts the photos and their frames in after onCreate.
        MANAGER_DATA.list_bitmap_photo_link.add(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        MANAGER_DATA.list_bitmap_photo_link.add(Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888));
        MANAGER_DATA.arrayObject.add(frames(20));
        // Index 0 pairs the 2:1 photo with alpha 20 + k; index 1 pairs the 1:2 photo with alpha
        // -1.
        MANAGER_DATA.arrayObject.add(frames(-1));
        finishLoader();
        assertEquals(100, activity.listImageAnimation.size());
        // The overlay must stay the last child so that it draws above the photos.
        assertSame(activity.top_animation, activity.videoLayout.getChildAt(activity.videoLayout.getChildCount() - 1));

        // The host's part: the surface becomes available and the device reports the player prepared.
        String video = AppUtil.getPath_source_image_ex() + "/video.mp4";
        // Registers the file for ShadowMediaPlayer: 12000 ms long, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(12000, 0));
        SurfaceTexture texture = new SurfaceTexture(0);
        activity.onSurfaceTextureAvailable(texture, 320, 470);
        // mediaPlayer is private, so reflection is the only way to reach the shadow.
        Field field = MainActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(activity);
        // Fires the prepared callback the device would send; the screen starts playing from it.
        shadowOf(player).invokePreparedListener();
        assertTrue(player.isPlaying());
        assertEquals(video, MANAGER_DATA.LINK_VIDEO);

        // While playing, ShadowMediaPlayer's position follows the looper clock, so this moves
        // playback 1000 ms on before the texture update reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        activity.onSurfaceTextureUpdated(texture);
        // Key frame 30: centre (270, 480) of 540x960, size 50%, 30 degrees. The 320 px wide screen
        // gives a 174x310 video box; a 2:1 photo gets a 174x87 image box, a 1:2 photo 174x348.
        ImageView wide = activity.listImageAnimation.get(0);
        ImageView tall = activity.listImageAnimation.get(1);
        // Wide photo at 50% of 174x87 is 87x43, its centre at (87, 155) of the video box; left =
        // 87 - 87/2 = 44, top = 155 - 43/2 = 134, halves rounded down.
        assertPlaced(wide, 87 - 43, 155 - 21, 87, 43);
        assertEquals(0.5f, wide.getAlpha(), 0.001f);
        // Tall photo at 50% of 174x348 is 87x174; left = 87 - 43, top = 155 - 174/2 = 68.
        assertPlaced(tall, 87 - 43, 155 - 87, 87, 174);
        // Alpha -1 leaves the view's default of 1.
        assertEquals(1f, tall.getAlpha(), 0f);

        controller.pause();
        ViewGroup.LayoutParams paused = wide.getLayoutParams();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        activity.onSurfaceTextureUpdated(texture);
        // The very same params object means no frame was applied while paused.
        assertSame(paused, wide.getLayoutParams());

        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        // Resuming restarts playback from position 0, not from where it paused.
        assertEquals(0, player.getCurrentPosition());
        assertSame(activity.top_animation, activity.videoLayout.getChildAt(activity.videoLayout.getChildCount() - 1));
    }

    @Test
    public void deleteDirRemovesAFolderWithAllItHolds() throws Exception {
        // A file plus a non-empty sub folder checks that deleteDir recurses before removing the
        // folder itself.
        File dir = temporaryFolder.newFolder("template");
        assertTrue(new File(dir, "video.mp4").createNewFile());
        File sub = new File(dir, "frames");
        assertTrue(sub.mkdir());
        assertTrue(new File(sub, "0.png").createNewFile());

        assertTrue(MainActivity.deleteDir(dir));
        assertFalse(dir.exists());
    }
}
