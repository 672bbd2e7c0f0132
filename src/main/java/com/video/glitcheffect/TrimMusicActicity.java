/*
 * Shows a bottom sheet over a dimmed screen where the user picks a start point in a song, then
 * returns it to the caller. onCreate reads link_music and name_music from the intent. It then
 * builds the sheet in initDialog, adds the title, range bar and labels in intRangeSeekBar, and
 * starts playback in drawWave. That order matters because intRangeSeekBar adds its views into
 * layout_Main, which initDialog creates. The range bar listener and the confirm button share
 * START_TRIM_VALUE, and the listener seeks mediaPlayer, which onDestroy releases through
 * stopMedia.
 */
package com.video.glitcheffect;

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
import com.video.glitcheffect.muxer.Util;

import java.io.IOException;

public class TrimMusicActicity extends Activity {
    /**
     * Start of the chosen window in milliseconds. intRangeSeekBar seeds it with the centred start
     * before any thumb moves.
     */
    int START_TRIM_VALUE = 0;
    /**
     * Static, so every instance overwrites them in onCreate; all layout sizes below are fractions
     * of these pixel values.
     */
    public static int witdhScreen, heightScreen;

    FrameLayout layout_Bottom, layout_Bar, layoutRoot, layout_Main, layout_Title;
    MediaPlayer mediaPlayer;
    String link_music, name_music;
    /**
     * Playback start in milliseconds, read later by the player's onPrepared callback.
     */
    int start;
    ImageView icon_cancel, icon_ok;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Status bar styling runs before super.onCreate, and any failure here is only logged, so
        // it does not stop the screen from opening.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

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

        // Both extras are needed: the path feeds the duration lookup and the player, and the name
        // feeds the title label. Returning after finish keeps the rest of onCreate from running
        // with nulls.
        if (link_music == null || name_music == null) {
            Toast.makeText(this, "Can't select this music", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }


        Display display = getWindowManager().getDefaultDisplay();
        witdhScreen = display.getWidth();
        heightScreen = display.getHeight();

        layoutRoot = findViewById(R.id.layout_root);
        // A full-screen black layer at half opacity dims everything behind the sheet that
        // initDialog adds next.
        FrameLayout frameLayout = Util.createFrameTop(TrimMusicActicity.this, 0, 0, witdhScreen, heightScreen);
        layoutRoot.addView(frameLayout);
        frameLayout.setBackgroundColor(Color.BLACK);
        frameLayout.setAlpha(0.5f);
        initDialog();

        intRangeSeekBar();

        drawWave();
    }





    /**
     * Builds the bottom sheet: a rounded CardView 30% of the screen high holding layout_Main,
     * whose bottom strip (10% high) carries cancel on the left, confirm on the right and a centred
     * title. It must run before intRangeSeekBar, which adds into layout_Main.
     */
    public void initDialog() {
        CardView frameLayout_top = new CardView(TrimMusicActicity.this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(witdhScreen, (int) (heightScreen * 0.3));
        params.setMargins(0, 5, 0, 0);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        frameLayout_top.setLayoutParams(params);
        layoutRoot.addView(frameLayout_top);

        frameLayout_top.setRadius((int) (witdhScreen * 0.05));

        layout_Main = Util.createFrameBottom(TrimMusicActicity.this, 0, 0, witdhScreen, (int) (heightScreen * 0.3));
        layout_Main.setBackgroundColor(Color.BLACK);

        frameLayout_top.addView(layout_Main);

        layout_Bottom = Util.createFrameBottom(TrimMusicActicity.this, 0, 0, witdhScreen, (int) (heightScreen * 0.1));
        layout_Main.addView(layout_Bottom);

        //init icon cancel
        int with_icon = (int) (heightScreen * 0.04);
        icon_cancel = new ImageView(TrimMusicActicity.this);
        FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(with_icon, with_icon);
        params4.leftMargin = (int) (witdhScreen * 0.03);
        params4.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        icon_cancel.setLayoutParams(params4);
        layout_Bottom.addView(icon_cancel);
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_cancel.png")).into(icon_cancel);

        icon_cancel.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without calling setResult, so the caller gets the default cancelled
                // result and no extras.
                finish();
            }
        });

        with_icon = (int) (heightScreen * 0.06);
        icon_ok = new ImageView(TrimMusicActicity.this);
        FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams(with_icon, with_icon);
        params5.rightMargin = (int) (witdhScreen * 0.03);
        params5.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        icon_ok.setLayoutParams(params5);
        layout_Bottom.addView(icon_ok);
        icon_ok.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();

                // Holds the left thumb's last value reported by valueChanged, in milliseconds, or
                // the centred start if the listener never fired.
                intent.putExtra("start_trim", START_TRIM_VALUE);
                intent.putExtra("name_music", name_music);
                intent.putExtra("link_music", link_music);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_cofirm.png")).into(icon_ok);

        TextView textView = new TextView(TrimMusicActicity.this);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.CENTER;
        textView.setLayoutParams(params2);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        textView.setTextColor(Color.parseColor("#ffffff"));
        layout_Bottom.addView(textView);
        textView.setText("Trim");

    }

    /**
     * Adds the song title at the top of layout_Main and, below it, the range bar with its two
     * labels, all sized from the song's duration.
     */
    public void intRangeSeekBar() {
        //song name
        layout_Title = Util.createFrameTop(TrimMusicActicity.this, 0, 0, witdhScreen, (int) (heightScreen * 0.05));
        layout_Main.addView(layout_Title);
        TextView textView = new TextView(TrimMusicActicity.this);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.CENTER;
        textView.setLayoutParams(params2);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(Color.parseColor("#ffffff"));
        layout_Title.addView(textView);
        textView.setGravity(Gravity.CENTER);

        String name_music = this.name_music;

        // Names longer than 30 characters keep their first 29 and gain "..", so a 40-character
        // name shows as 31 characters.
        if (name_music.length()>30) {
            name_music = name_music.substring(0, 29) + "..";
        }

        textView.setText(name_music);

        layout_Bar = Util.createFrameBottom(TrimMusicActicity.this, 0, (int) (heightScreen * 0.1), witdhScreen, (int) (heightScreen * 0.15));
        layout_Main.addView(layout_Bar);

        int duration_music = getDuration(link_music);
        // Centres a window of MANAGER_DATA.duration_video in the song: for a 180000 ms song and a
        // 30000 ms video, (180000 - 30000)/2 - 1 = 74999. A song shorter than the video gives a
        // negative value, which is clamped to 0 next.
        int valueStart = (duration_music - MANAGER_DATA.duration_video)/2 - 1;
        if (valueStart < 0) valueStart = 0;
        START_TRIM_VALUE = valueStart;

        CrystalRangeSeekbar rangeSeekbar = new CrystalRangeSeekbar(TrimMusicActicity.this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(witdhScreen, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        rangeSeekbar.setLayoutParams(params);

//        set min va max
        rangeSeekbar.setMinValue(0);
        rangeSeekbar.setMaxValue(duration_music);

        // If the song is long enough, a fixed gap makes both thumbs move together as one window of
        // duration_video. Otherwise the whole song is selected and the thumbs must stay at least
        // 2000 ms apart.
        if (duration_music >= MANAGER_DATA.duration_video) {
            // With the example numbers, the thumbs start at 74999 and 104999.
            rangeSeekbar.setMinStartValue(valueStart);
            rangeSeekbar.setMaxStartValue(valueStart + MANAGER_DATA.duration_video);
            rangeSeekbar.setFixGap(MANAGER_DATA.duration_video);
        } else {
            // For a 20000 ms song against a 30000 ms video, valueStart is clamped to 0 and the
            // thumbs cover 0 to 20000.
            rangeSeekbar.setMinStartValue(0);
            rangeSeekbar.setMaxStartValue(duration_music);
            rangeSeekbar.setGap(2000);
        }



        rangeSeekbar.setBarColor(Color.parseColor("#5d5d5d"));

        rangeSeekbar.setBarHighlightColor(Color.parseColor("#fcf13a"));

        rangeSeekbar.setLeftThumbColor(Color.parseColor("#fbea2e"));

        rangeSeekbar.setLeftThumbHighlightColor(Color.parseColor("#fb1047"));

        rangeSeekbar.setRightThumbColor(Color.parseColor("#fbea2e"));

        rangeSeekbar.setRightThumbHighlightColor(Color.parseColor("#fb1047"));

        rangeSeekbar.setDataType(CrystalRangeSeekbar.DataType.INTEGER);

        // Called after all the setters so that the start values, gap and colours take effect.
        rangeSeekbar.apply();

        layout_Bar.addView(rangeSeekbar);

        final TextView min = new TextView(TrimMusicActicity.this);
        FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params4.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        params4.leftMargin = (int) (witdhScreen * 0.04);
        params4.topMargin = (int) (heightScreen * 0.03);
        min.setLayoutParams(params4);
        min.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        min.setTypeface(min.getTypeface(), Typeface.BOLD);
        min.setTextColor(Color.parseColor("#ffffff"));
        layout_Bar.addView(min);
        // The initial labels show raw milliseconds; the listener replaces them with m:ss text once
        // it fires.
        min.setText(valueStart + "");

        final TextView max = new TextView(TrimMusicActicity.this);
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params3.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        params3.rightMargin = (int) (witdhScreen * 0.04);
        params3.topMargin = (int) (heightScreen * 0.03);
        max.setLayoutParams(params3);
        max.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        max.setTypeface(max.getTypeface(), Typeface.BOLD);
        max.setTextColor(Color.parseColor("#ffffff"));
        layout_Bar.addView(max);
        // The right label is the window end, capped at the song length for songs shorter than the
        // video.
        max.setText(Math.min(valueStart + MANAGER_DATA.duration_video, duration_music) + "");

        //Thêm vào seekbar của mình;
        rangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                try {
                    // The left thumb becomes the start that the confirm button returns.
                    START_TRIM_VALUE = minValue.intValue();

                    min.setText(formateMilliSeccond(minValue.intValue()));
                    max.setText(formateMilliSeccond(maxValue.intValue()));
                    // Playback jumps to the new start and resumes once the seek finishes. If
                    // mediaPlayer is null or not prepared, the catch below drops the exception,
                    // and only START_TRIM_VALUE and the labels change.
                    mediaPlayer.seekTo(minValue.intValue());
                    mediaPlayer.setOnSeekCompleteListener( new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mediaPlayer) {
                            mediaPlayer.start();
                        }
                    });
                } catch (Exception e) {

                }
            }
        });


    }

    /**
     * Formats milliseconds as m:ss, or as h:m:ss once an hour is reached. Only the seconds are
     * zero-padded, so 65000 gives "1:05" and 3725000 gives 1 hour, 2 minutes and 5 seconds, shown
     * as "1:2:05".
     */
    public static String formateMilliSeccond(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";
        int hours = (int)(milliseconds / (1000*60*60));
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        // Prepending 0 to seconds if it is one digit
        if (seconds < 10){
            secondsString = "0" + seconds;
        }else {
            secondsString = "" + seconds;
        }

        if(hours>0){
            finalTimerString = hours + ":";
        }
        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        return  finalTimerString;

    }


    /**
     * Returns the duration in milliseconds. parseInt throws NumberFormatException when the file
     * has no duration metadata, and nothing here catches it. The retriever is released either way.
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

    /**
     * Creates the player for link_music and arranges playback from the same centred start the
     * range bar uses, calling getDuration a second time rather than reusing intRangeSeekBar's
     * value.
     */
    public void drawWave() {


        // Centres on MANAGER_DATA.duration_video like the range bar, and is clamped to 0 the same
        // way.
        start = (getDuration(link_music) - MANAGER_DATA.duration_video)/2 - 1;
        if (start < 0) start = 0;

        mediaPlayer = new MediaPlayer();

        // Any exception from setDataSource or prepare is swallowed, leaving mediaPlayer non-null;
        // stopMedia copes with that through its own catch.
        try {
            mediaPlayer.setDataSource(link_music);
            mediaPlayer.prepare();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {

                    mediaPlayer.seekTo(start);

                    mediaPlayer.start();
                }
            });
        } catch (Exception e) {
        }


    }

    /**
     * Setting the field to null makes repeated calls do nothing, and later seeks from the range
     * listener end in its catch.
     */
    public void stopMedia() {
        if (mediaPlayer != null) {
            // A player that never prepared can't stop, but is still released.
            try {
                mediaPlayer.stop();
            } catch (Exception e) {

            }
            mediaPlayer.release();
            mediaPlayer = null;

        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player before the activity is torn down, so the song stops when the screen
        // goes away.
        stopMedia();
        super.onDestroy();
    }
}
