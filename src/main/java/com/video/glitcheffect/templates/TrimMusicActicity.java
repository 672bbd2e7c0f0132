/*
 * Shows a bottom sheet over a dimmed screen where the user picks which stretch of a music file to
 * use, and returns the chosen start to the caller. onCreate reads the music path and name from the
 * launching intent and stores the screen size in static fields. Only after that does it call
 * initDialog, intRangeSeekBar and drawWave, which size their views from those fields and build
 * into layout_Main in that order. The range seekbar keeps START_TRIM_VALUE current and drives the
 * shared MediaPlayer preview, and the confirm button sends that value back with RESULT_OK.
 */
package com.video.glitcheffect.templates;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.video.glitcheffect.R;
import com.video.glitcheffect.MANAGER_DATA;
import com.video.glitcheffect.muxer.Util;

import java.io.IOException;

public class TrimMusicActicity extends Activity {

    FrameLayout layoutRoot, layout_Main, layout_Bottom, layout_Bar, layout_Title;
    ImageView icon_cancel, icon_ok;
    public static int witdhScreen, heightScreen;

    int start;

    MediaPlayer mediaPlayer;
    String link_music, name_music;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The status bar is made white with dark icons; any failure here is printed and
            // ignored so the screen still opens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                Window window = getWindow();

                // let the window draw the status bar background
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // finally change the color
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.parseColor("#ffffff"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        link_music = getIntent().getStringExtra("link_music");
        name_music = getIntent().getStringExtra("name_music");

        // Both extras must be present, because intRangeSeekBar calls length() on the name and the
        // duration and player code open the path; otherwise the screen shows a toast and closes.
        if (link_music != null && name_music != null) {
            Display display = getWindowManager().getDefaultDisplay();
            // Stored before any view is built, because every size and margin below is a fraction
            // of these two numbers.
            witdhScreen = display.getWidth();
            heightScreen = display.getHeight();

            layoutRoot =  findViewById(R.id.layout_root);
            // Added first, so the card added later in initDialog draws on top of this
            // half-transparent black layer, which dims the whole screen behind the sheet.
            FrameLayout vBackgroud = Util.createFrameTop(this, 0, 0, witdhScreen, heightScreen);
            layoutRoot.addView(vBackgroud);
            vBackgroud.setBackgroundColor(Color.BLACK);
            vBackgroud.setAlpha(0.5f);

            initDialog();
            intRangeSeekBar();
            drawWave();
        } else {
            Toast.makeText(this, "Can't select this music", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void initDialog() {
        CardView card = new CardView(this);
        // The sheet spans the full width and 30% of the screen height, pinned to the bottom; on a
        // 2000 px tall screen that is 600 px.
        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(witdhScreen, (int) (heightScreen * 0.3));
        parms.setMargins(0, 5, 0, 0);
        parms.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        card.setLayoutParams(parms);
        layoutRoot.addView(card);
        card.setRadius((int) (witdhScreen * 0.05));

        layout_Main = Util.createFrameBottom(this, 0, 0, witdhScreen, (int) (heightScreen * 0.3));
        layout_Main.setBackgroundColor(Color.BLACK);
        card.addView(layout_Main);

        layout_Bottom = Util.createFrameBottom(this, 0, 0, witdhScreen, (int) (heightScreen * 0.1));
        layout_Main.addView(layout_Bottom);

        icon_cancel = new ImageView(this);
        // The icon size is a fraction of the screen height that onCreate has just read.
        FrameLayout.LayoutParams parms_icon_back = new FrameLayout.LayoutParams((int) (heightScreen * 0.04), (int) (heightScreen * 0.04));
        parms_icon_back.leftMargin = (int) (witdhScreen * 0.03);
        parms_icon_back.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        icon_cancel.setLayoutParams(parms_icon_back);
        layout_Bottom.addView(icon_cancel);

        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_cancel.png")).into(icon_cancel);
        icon_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel finishes without setting a result, so the caller sees the default
                // cancelled result.
                finish();
            }
        });

        icon_ok = new ImageView(this);
        FrameLayout.LayoutParams parms_icon_export = new FrameLayout.LayoutParams((int) (heightScreen * 0.06), (int) (heightScreen * 0.06));
        parms_icon_export.rightMargin = (int) (witdhScreen * 0.03);
        parms_icon_export.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        icon_ok.setLayoutParams(parms_icon_export);
        layout_Bottom.addView(icon_ok);

        icon_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                // Holds the last left-thumb value from the seekbar listener, or the centred start
                // if the user never moved a thumb.
                i.putExtra("start_trim", START_TRIM_VALUE);
                // Besides the start in milliseconds, the caller gets back the same name and path
                // it passed in.
                i.putExtra("name_music", name_music);
                i.putExtra("link_music", link_music);
                setResult(RESULT_OK, i);
                finish();
            }
        });
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_cofirm.png")).into(icon_ok);

        TextView txt_title = new TextView(this);
        FrameLayout.LayoutParams parms_txt_title = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        parms_txt_title.gravity = Gravity.CENTER;
        txt_title.setLayoutParams(parms_txt_title);
        txt_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        txt_title.setTypeface(txt_title.getTypeface(), Typeface.BOLD);
        txt_title.setTextColor(Color.parseColor("#ffffff"));
        layout_Bottom.addView(txt_title);

        txt_title.setText("Trim");
    }

    /**
     * Start of the chosen range in milliseconds: the centred start until the seekbar listener
     * writes it.
     */
    int START_TRIM_VALUE = 0;

    public void intRangeSeekBar() {
        layout_Title = Util.createFrameTop(this, 0, 0, witdhScreen, (int) (heightScreen * 0.05));
        layout_Main.addView(layout_Title);

        TextView txt_name_music = new TextView(this);
        FrameLayout.LayoutParams parms_txt_name_music = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        parms_txt_name_music.gravity = Gravity.CENTER;
        txt_name_music.setLayoutParams(parms_txt_name_music);
        txt_name_music.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        txt_name_music.setTextColor(Color.parseColor("#ffffff"));
        layout_Title.addView(txt_name_music);

        txt_name_music.setGravity(Gravity.CENTER);
        // Names over 30 characters are cut to their first 29 plus two dots, so a 40-character name
        // shows as 31 characters.
        String name = name_music;
        if (name.length() > 30) {
            name = name.substring(0, 29) + "..";
        }
        txt_name_music.setText(name);

        layout_Bar = Util.createFrameBottom(this, 0, (int) (heightScreen * 0.1), witdhScreen, (int) (heightScreen * 0.15));
        layout_Main.addView(layout_Bar);

        // Duration in milliseconds from the file's metadata; if it can't be read, getDuration
        // throws and the exception leaves onCreate.
        int duration_music = getDuration(link_music);

        // centre the selection window on the music
        int duration_video_export = MANAGER_DATA.duration_video;
        // For a 60000 ms song and a 10000 ms video this gives (50000 / 2) - 1 = 24999, so the
        // window starts at 24999 and ends at 34999.
        int value = ((duration_music - duration_video_export) / 2) - 1;
        // A song shorter than the video gives a negative start: 8000 and 10000 give -1000 - 1 =
        // -1001, which is clamped to 0.
        if (value < 0) value = 0;
        START_TRIM_VALUE = value;

        CrystalRangeSeekbar rangeSeekbar = new CrystalRangeSeekbar(this);
        FrameLayout.LayoutParams parms_rangeSeekbar = new FrameLayout.LayoutParams(witdhScreen, FrameLayout.LayoutParams.WRAP_CONTENT);
        parms_rangeSeekbar.gravity = Gravity.CENTER;
        rangeSeekbar.setLayoutParams(parms_rangeSeekbar);
        rangeSeekbar.setMinValue(0);
        // The seekbar works directly in milliseconds, from 0 to the song's length.
        rangeSeekbar.setMaxValue(duration_music);
        rangeSeekbar.setMinStartValue(value);
        rangeSeekbar.setMaxStartValue(value + duration_video_export);
        rangeSeekbar.setBarColor(Color.parseColor("#5d5d5d"));
        rangeSeekbar.setBarHighlightColor(Color.parseColor("#fcf13a"));
        rangeSeekbar.setLeftThumbColor(Color.parseColor("#fbea2e"));
        rangeSeekbar.setRightThumbColor(Color.parseColor("#fbea2e"));
        rangeSeekbar.setLeftThumbHighlightColor(Color.parseColor("#fb1047"));
        rangeSeekbar.setRightThumbHighlightColor(Color.parseColor("#fb1047"));
        rangeSeekbar.setDataType(CrystalRangeSeekbar.DataType.INTEGER);
        // The fixed gap of the video's length keeps the thumbs that far apart, so dragging moves
        // the window rather than resizing it.
        rangeSeekbar.setFixGap(duration_video_export);
        rangeSeekbar.apply();
        layout_Bar.addView(rangeSeekbar);

        final TextView txt_min = new TextView(this);
        FrameLayout.LayoutParams parms_txt_min = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        parms_txt_min.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        parms_txt_min.leftMargin = (int) (witdhScreen * 0.04);
        parms_txt_min.topMargin = (int) (heightScreen * 0.03);
        txt_min.setLayoutParams(parms_txt_min);
        txt_min.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        txt_min.setTypeface(txt_min.getTypeface(), Typeface.BOLD);
        txt_min.setTextColor(Color.parseColor("#ffffff"));
        layout_Bar.addView(txt_min);

        // Shows the raw millisecond number at first; the listener replaces it with the formatted
        // time once a thumb moves.
        txt_min.setText(value + "");

        final TextView txt_max = new TextView(this);
        FrameLayout.LayoutParams parms_txt_max = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        parms_txt_max.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        parms_txt_max.rightMargin = (int) (witdhScreen * 0.04);
        parms_txt_max.topMargin = (int) (heightScreen * 0.03);
        txt_max.setLayoutParams(parms_txt_max);
        txt_max.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        txt_max.setTypeface(txt_max.getTypeface(), Typeface.BOLD);
        txt_max.setTextColor(Color.parseColor("#ffffff"));
        layout_Bar.addView(txt_max);

        // Capped at the song's length: in the 8000/10000 case the window would end at 10000, but
        // 8000 is shown.
        txt_max.setText(Math.min(value + duration_video_export, duration_music) + "");

        rangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                try {
                    // Only the left thumb is kept, since the end always follows from the fixed
                    // gap.
                    START_TRIM_VALUE = minValue.intValue();
                    txt_min.setText(formateMilliSeccond(minValue.intValue()));
                    txt_max.setText(formateMilliSeccond(maxValue.intValue()));
                    // Each change seeks the preview to the new start and re-registers a listener
                    // that resumes playback once the seek completes; any exception from the player
                    // is dropped.
                    mediaPlayer.seekTo(minValue.intValue());
                    mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer player) {
                            mediaPlayer.start();
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Formats milliseconds as m:ss, or h:m:ss from one hour up, and minutes are never zero-padded;
     * 3725000 ms gives 1 hour, 2 minutes and 5 seconds, so "1:2:05".
     */
    public static String formateMilliSeccond(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";

        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) ((milliseconds % (1000 * 60 * 60)) / (1000 * 60));
        // Seconds are what remains after whole hours and minutes, with sub-second milliseconds
        // truncated, so 59999 ms reads "0:59".
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        // Add hours if there
        if (hours > 0) {
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

    /**
     * Throws if the path cannot be opened or has no duration tag, since parseInt rejects null.
     * The retriever is released either way.
     */
    public int getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
            }
        }
    }

    public void drawWave() {
        // The duration is read from the file again here, with a new retriever.
        int duration_music = getDuration(link_music);
        // Same centring formula as intRangeSeekBar, so start equals the initial START_TRIM_VALUE;
        // for the 60000/10000 example it is 24999.
        start = ((duration_music - MANAGER_DATA.duration_video) / 2) - 1;
        if (start < 0) start = 0;
        mediaPlayer = new MediaPlayer();
        try {
            // A failure to open or prepare the file is swallowed, leaving a player object that
            // stopMedia still releases.
            mediaPlayer.setDataSource(link_music);
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // Music have prepared to start
                    mediaPlayer.seekTo(start);
                    mediaPlayer.start();
                }
            });
        } catch (Exception e) {
        }
    }

    public void stopMedia() {
        /** Stops and releases the preview player */
        if (mediaPlayer != null) {
            // A player that never prepared can't stop, but is still released.
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
            }
            mediaPlayer.release();
            // Clearing the field makes any later call do nothing.
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Runs before the superclass teardown, so the preview player is stopped and freed as the
        // screen closes.
        stopMedia();
        super.onDestroy();
    }
}
