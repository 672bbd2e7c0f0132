/*
 * Tests the trim-music screen and holds helpers that the templates package's trim test reuses:
 * open starts a screen for a song of a given length, rangeBar finds the range bar, drag moves a
 * thumb by touch. The window is always the video's 12000 ms, whatever the song's length. The tests
 * cover the centred start, dragging, the tick and cross, a missing name, a long name and the time
 * format.
 */
package com.video.glitcheffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrimMusicActicityTest {

    /** Opens a trim screen for a song of the given length, as the slideshow screen does once loaded. */
    public static <T extends Activity> T open(Class<T> screen, String name, int durationMs) {
        // The window length comes from the video, so every test gets 12000 ms, whatever durationMs
        // is.
        MANAGER_DATA.duration_video = 12000;
        // The length in the path gives each song length its own data source.
        String link = "/sdcard/Music/" + durationMs + ".mp3";
        // Both the metadata reader and the player report the same length for this path.
        ShadowMediaMetadataRetriever.addMetadata(link, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        // MediaInfo takes the length and a preparation delay, here 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        // A null name leaves the name_music extra out entirely, which the missing-extra test
        // relies on.
        Intent intent = new Intent().putExtra("link_music", link);
        if (name != null) {
            intent.putExtra("name_music", name);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Depth-first search that returns the first range bar found, or null when there is none.
     */
    public static CrystalRangeSeekbar rangeBar(View view) {
        if (view instanceof CrystalRangeSeekbar) {
            return (CrystalRangeSeekbar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CrystalRangeSeekbar bar = rangeBar(((ViewGroup) view).getChildAt(i));
            if (bar != null) {
                return bar;
            }
        }
        return null;
    }

    /** Drags by touch from one value of the bar to another. */
    public static void drag(CrystalRangeSeekbar bar, int maxValue, int fromValue, int toValue) {
        // Pixels per value, leaving 12 px of thumb radius at each end; value v lies at x = 12 + v
        // * unit, with the bar's minimum taken as 0.
        float unit = (bar.getWidth() - 2 * 12f) / maxValue;
        float y = bar.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // ACTION_DOWN picks the thumb nearer the touch, so fromValue should sit on the thumb meant
        // to move.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 12 + fromValue * unit, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 12 + toValue * unit, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 12 + toValue * unit, y, 0));
        // Runs whatever the screen posted in response, such as seeking the player and updating the
        // labels.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dragsTheCentredWindowAndHandsBackItsStart() {
        TrimMusicActicity activity = open(TrimMusicActicity.class, "Summer Song", 60000);
        List<String> shown = MainActivityTest.texts(activity.layoutRoot);
        assertTrue(shown.toString(), shown.contains("Summer Song"));
        // A 12000 ms window centred in a 60000 ms song, shown as raw milliseconds before any drag;
        // 35999 - 23999 = 12000.
        assertTrue(shown.contains("23999"));
        assertTrue(shown.contains("35999"));
        // The device reports the song prepared: it plays from the window's start.
        shadowOf(activity.mediaPlayer).invokePreparedListener();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mediaPlayer.isPlaying());
        // Once prepared, playback starts at the window's start.
        assertEquals(23999, activity.mediaPlayer.getCurrentPosition());

        drag(rangeBar(activity.layoutRoot), 60000, 23999, 40000);
        int start = activity.START_TRIM_VALUE;
        // A loose range, because pixel rounding keeps the touch from landing exactly on 40000.
        assertTrue("" + start, start > 38000 && start < 42000);
        shown = MainActivityTest.texts(activity.layoutRoot);
        // After a drag the labels switch to the formatted form, the end always 12000 ms after the
        // start.
        assertTrue(shown.toString(), shown.contains(TrimMusicActicity.formateMilliSeccond(start)));
        assertTrue(shown.contains(TrimMusicActicity.formateMilliSeccond(start + 12000)));
        assertEquals(start, activity.mediaPlayer.getCurrentPosition());

        activity.icon_ok.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(start, result.getIntExtra("start_trim", -1));
        assertEquals("Summer Song", result.getStringExtra("name_music"));
        assertEquals("/sdcard/Music/60000.mp3", result.getStringExtra("link_music"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theTickWithoutADragHandsBackTheCentredStart() {
        TrimMusicActicity activity = open(TrimMusicActicity.class, "Summer Song", 60000);
        activity.icon_ok.performClick();
        // With no drag, the tick returns the same centred start that is shown at opening.
        assertEquals(23999, shadowOf(activity).getResultIntent().getIntExtra("start_trim", -1));
    }

    @Test
    public void aSongShorterThanTheVideoIsWholeAndItsThumbsStayApart() {
        TrimMusicActicity activity = open(TrimMusicActicity.class, "Short", 8000);
        // Here the song is shorter than the window; dragging from 0 to the song's end must not
        // bring the thumbs together.
        drag(rangeBar(activity.layoutRoot), 8000, 0, 8000);
        List<String> shown = MainActivityTest.texts(activity.layoutRoot);
        assertTrue(shown.toString(), shown.contains("0:06"));
        assertTrue(shown.contains("0:08"));
    }

    @Test
    public void crossMissingExtraAndLongName() {
        TrimMusicActicity activity = open(TrimMusicActicity.class, "Summer Song", 60000);
        activity.icon_cancel.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The cross finishes with RESULT_CANCELED and no result intent.
        assertNull(shadowOf(activity).getResultIntent());

        // Without name_music the screen finishes at once and says why in a toast.
        assertTrue(open(TrimMusicActicity.class, null, 60000).isFinishing());
        assertEquals("Can't select this music", ShadowToast.getTextOfLatestToast());

        activity = open(TrimMusicActicity.class, "A very long song name that goes on and on", 60000);
        // The name is cut to its first 29 characters followed by "..".
        assertTrue(MainActivityTest.texts(activity.layoutRoot).contains("A very long song name that go.."));
    }

    @Test
    public void formatsMillisecondsAsMinutesAndSeconds() {
        assertEquals("1:05", TrimMusicActicity.formateMilliSeccond(65000));
        // 3725000 ms is 1 h, 2 min, 5 s; with hours shown the minutes are not zero-padded, the
        // seconds are.
        assertEquals("1:2:05", TrimMusicActicity.formateMilliSeccond(3725000));
    }
}
