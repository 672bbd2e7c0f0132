/*
 * Runs the shared trim checks against the templates package's TrimMusicActicity, reusing open,
 * rangeBar and drag from the other package's test. Beyond the centred start and the tick, it
 * checks that pulling the right thumb down drags the left thumb with it, keeping the 12000 ms
 * window.
 */
package com.video.glitcheffect.templates;

import static com.video.glitcheffect.MainActivityTest.texts;
import static com.video.glitcheffect.TrimMusicActicityTest.drag;
import static com.video.glitcheffect.TrimMusicActicityTest.open;
import static com.video.glitcheffect.TrimMusicActicityTest.rangeBar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrimMusicActicityTest {

    @Test
    public void theWindowStaysTheVideosLengthAndTheTickHandsBackItsStart() {
        TrimMusicActicity activity = open(TrimMusicActicity.class, "Summer Song", 60000);
        List<String> shown = texts(activity.layoutRoot);
        // Same centred window as in the other screen: 23999 to 35999 of a 60000 ms song.
        assertTrue(shown.toString(), shown.containsAll(List.of("Summer Song", "23999", "35999")));
        shadowOf(activity.mediaPlayer).invokePreparedListener();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(23999, activity.mediaPlayer.getCurrentPosition());

        // The right thumb pulled toward the start pulls the left one along, 12000 ms before it.
        drag(rangeBar(activity.layoutRoot), 60000, 35999, 20000);
        int start = activity.START_TRIM_VALUE;
        // The right thumb lands near 20000, so the start should be about 8000; the range allows
        // for pixel rounding.
        assertTrue("" + start, start > 6000 && start < 10000);
        // The player seeks to the new start as soon as the drag ends.
        assertEquals(start, activity.mediaPlayer.getCurrentPosition());

        activity.icon_ok.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(start, shadowOf(activity).getResultIntent().getIntExtra("start_trim", -1));
    }

    @Test
    public void theTickWithoutADragHandsBackTheCentredStart() {
        TrimMusicActicity activity = open(TrimMusicActicity.class, "Summer Song", 60000);
        activity.icon_ok.performClick();
        assertEquals(23999, shadowOf(activity).getResultIntent().getIntExtra("start_trim", -1));
    }

    @Test
    public void formatsMillisecondsAsMinutesAndSeconds() {
        assertEquals("1:05", TrimMusicActicity.formateMilliSeccond(65000));
        assertEquals("1:2:05", TrimMusicActicity.formateMilliSeccond(3725000));
    }
}
