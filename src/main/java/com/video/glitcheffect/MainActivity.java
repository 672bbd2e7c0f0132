/*
 * Plays a video inside a stage sized to the video's aspect ratio and, on every new video frame,
 * moves, scales, rotates and fades one ImageView per photo from per-frame FaceData held in
 * MANAGER_DATA. onCreate reads the screen size and builds the title bar and the scrolling layout,
 * then starts loadBitmapPhoto, whose background step fills MANAGER_DATA with fixed video settings.
 * Its onPostExecute creates the MediaPlayer, TextureView and photo views and registers the
 * activity as surface listener. Once the surface exists, loadMedia plays linkVideo, and
 * allow_running, toggled by loading, looping, pause and resume, gates the per-frame layout pass. A
 * static muxer copy helper and a recursive directory delete sit beside this flow.
 */
package com.video.glitcheffect;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.video.glitcheffect.muxer.AppUtil;
import com.video.glitcheffect.muxer.FaceData;
import com.video.glitcheffect.muxer.Util;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends Activity implements TextureView.SurfaceTextureListener {
    boolean pressReady;
    public static final int KEY_SELECT_PHOTO = 256;
    static final int KEY_DOWNLOAD = 288;
    static final int KEY_SElECT_MUSIC = 304;
    /**
     * Screen size in pixels, read once in onCreate. Static and read by every layout computation
     * here, so it must be set before any view is built; most sizes start from 97% of this width.
     */
    public static int heightScreen;
    public static int witdhScreen;
    /**
     * Fitted size of the current photo inside the stage before its per-frame percentage scale,
     * recomputed for each photo on each frame in onSurfaceTextureUpdated.
     */
    int size_image_x;
    int size_image_y;
    int photonew = 0;
    int index_current_select_crop;
    /**
     * When both are non-null, the bitmap is set on this view again on every in-range frame update.
     */
    ImageView static_image_view;
    Bitmap bitmap_static;
    RequestOptions requestOptions = new RequestOptions();
    String rootFilePath = Environment.getExternalStorageDirectory().getPath();

    /**
     * Gates the per-frame overlay update. loadMedia and onPause set it false; the completion
     * listener and onResume set it true again.
     */
    boolean allow_running = false;
    /**
     * Full-stage ImageView added to videoLayout after the photo views, so it draws above them;
     * resetLayoutAgain swaps it for a fresh one.
     */
    ImageView top_animation;
    /**
     * Layout params rebuilt for each photo on each frame; only the latest one stays in this field.
     */
    FrameLayout.LayoutParams paAnimation;
    /**
     * Per-frame FaceData list of the photo being updated; overwritten for each photo in the frame
     * loop.
     */
    ArrayList<FaceData> data;
    ScrollView scrollView;
    /**
     * The stage: sized to the video aspect ratio, it holds the TextureView, the photo views and
     * top_animation in that add order, which is also their draw order.
     */
    FrameLayout videoLayout;
    FrameLayout layoutRoot;
    FrameLayout layout_picture;
    LinearLayout layoutCotain;
    FrameLayout layoutMenu;
    FrameLayout layoutAd;
    FrameLayout layoutMusic;
    FrameLayout layoutBottom;
    ImageView icon_delete_music;
    FrameLayout layoutTop;
    LinearLayout layoutBoder_Ani;
    TextView numberSelectText;
    TextView name_music;
    String link_new_audio;
    /**
     * Set in onCreate to AppUtil's source path plus "/video.mp4", and played once the surface is
     * ready.
     */
    String linkVideo;
    boolean load_video_ready = false;
    /**
     * Index i here pairs with MANAGER_DATA.arrayObject.get(i) and
     * MANAGER_DATA.list_bitmap_photo_link.get(i) in the frame loop.
     */
    ArrayList<ImageView> listImageAnimation = new ArrayList<>();

    boolean CANCEL_CHOICE = false;
    String name_magic;
    boolean flag_no = false;

    /**
     * Stops playback and overlay updates and records the pause so the next onResume knows to
     * rebuild the overlay and restart from the start.
     */
    @Override
    protected void onPause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
            allow_running=false;

        pause = true;
        Log.d("Pause", pause + "");
        super.onPause();
    }

    /**
     * Static, so it is shared by every instance in the process; it starts false, so the first
     * onResume after onCreate restarts nothing.
     */
    static boolean pause;

    /**
     * Only a resume that follows a pause rebuilds top_animation and restarts the video at position
     * 0, which also restarts the key frame index at 0. Any exception in that work is caught so
     * that super.onResume, which an Activity must call, still runs.
     */
    @Override
    protected void onResume() {
        try {
            Log.d("Pause", pause+"");

            if (pause) {

                    resetLayoutAgain();

                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
                allow_running=true;
            }
            pause = false;

        } catch (Exception e) {
            e.getMessage();
        }
        super.onResume();
    }

    /**
     * Replaces top_animation with a new view sized like the stage. Example with 540x960 video on a
     * 1080-pixel-wide screen: proportion 0.5625 is below 1, so height is (int)1047.6 = 1047 and
     * width (int)(1047.6 * 0.5625) = 589. A landscape video instead gets full stage width and
     * height divided by the proportion.
     */
    public void resetLayoutAgain() {
        videoLayout.removeView(top_animation);

        top_animation = new ImageView(MainActivity.this);
        float proportion = (float) MANAGER_DATA.video_size_X / (float) MANAGER_DATA.video_size_Y;
        if (proportion < 1) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) ((witdhScreen * 0.97) * proportion), (int) (witdhScreen * 0.97));
            layoutParams.gravity=Gravity.CENTER;
            top_animation.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (witdhScreen * 0.97), (int) (witdhScreen * 0.97 / proportion));
            layoutParams.gravity=Gravity.CENTER;

            top_animation.setLayoutParams(layoutParams);
        }
        videoLayout.addView(top_animation);

    }

    /**
     * Called for each frame the TextureView receives. The player position becomes a key frame
     * index: at 2000 ms, 2000 * 30 / 1000 = 60. The long multiply keeps the product from
     * overflowing int. Nothing happens unless the player is playing and allow_running is set.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        Log.d("xx", "load");
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                if (allow_running) {
                    // key frames run at 30 per second
                    int state =(int)(mediaPlayer.getCurrentPosition() * 30L / 1000);
                // Outside the key frame range no view is touched, so with NUMBER_KEY_FRAME 300
                // every photo keeps its last pose from 10 s on until the video loops.
                if (state >=0&&state<MANAGER_DATA.NUMBER_KEY_FRAME) {
                    if (allow_running)
                        for (int i = 0; i < listImageAnimation.size(); i++) {
                            // Each photo is updated in its own try, so a missing FaceData list,
                            // frame entry or bitmap for index i skips just that photo;
                            // prepear_data_effect may create more views than there are bitmaps.
                            try {
                                data = (ArrayList<FaceData>) MANAGER_DATA.arrayObject.get(i);
                                FaceData step_data_obj = data.get(state);
                                // Position normalised by the video size to the range 0..1, then
                                // scaled by the on-screen stage size below. Example: pos_x 270 in
                                // a 540-wide video gives 0.5.
                                float px = step_data_obj.pos_x / MANAGER_DATA.video_size_X;
                                float py = step_data_obj.pos_y / MANAGER_DATA.video_size_Y;
                                float rotate = step_data_obj.rotate;
                                float size = step_data_obj.size;
                                float alpha = step_data_obj.alpha;

                                // Aspect ratio of the photo bitmap; a 4:3 photo gives 1.333.
                                float proportionX = (float) MANAGER_DATA.list_bitmap_photo_link.get(i).getWidth() / (float) MANAGER_DATA.list_bitmap_photo_link.get(i).getHeight();
                                float proportion = (float) MANAGER_DATA.video_size_X / (float) MANAGER_DATA.video_size_Y;

                                int sx = 0;
                                int sy = 0;
                                // Same stage size as resetLayoutAgain: landscape fills the width,
                                // portrait fills the height.
                                if (proportion > 1) {
                                    sx = (int) (witdhScreen * 0.97);
                                    sy = (int) (witdhScreen * 0.97 / proportion);
                                } else {
                                    sy = (int) (witdhScreen * 0.97);
                                    sx = (int) (witdhScreen * 0.97 * proportion);
                                }
                                // The photo is fitted to the stage's shorter side. Example: a
                                // 589x1047 stage with a 4:3 photo takes sx < sy, so size_image_x =
                                // 589 and size_image_y = (int)(589 / 1.333) = 441.
                                if (sx < sy) {
                                    size_image_x = sx;
                                    size_image_y = (int) (sx / proportionX);
                                } else {
                                    size_image_y = sy;
                                    size_image_x = (int) (sy * proportionX);

                                }
                                // size is a percentage of the fitted photo size (50 halves both
                                // sides). Margins put the view's centre at (px * sx, py * sy):
                                // with size 100, width 589 and px 0.5, leftMargin = (int)(294.5 -
                                // 294) = 0.
                                if (MANAGER_DATA.video_size_X > MANAGER_DATA.video_size_Y) {
                                    paAnimation = new FrameLayout.LayoutParams((int) (size_image_x * size / 100f), (int) (size_image_y * size / 100f));
                                    paAnimation.gravity = Gravity.TOP | Gravity.LEFT;
                                    paAnimation.leftMargin = (int) ((px * sx) - (int) (size_image_x * size / 100f) / 2);
                                    paAnimation.topMargin = (int) ((py * sy) - (int) (size_image_y * size / 100f) / 2);


                                    // Rotation is in degrees around the view's centre, which is
                                    // the View default pivot.
                                    listImageAnimation.get(i).setRotation(rotate);
                                    listImageAnimation.get(i).setLayoutParams(paAnimation);
                                    listImageAnimation.get(i).setImageBitmap(null);
                                    listImageAnimation.get(i).setImageBitmap(MANAGER_DATA.list_bitmap_photo_link.get(i));
                                    // An alpha of -1 leaves the view's current alpha; otherwise a
                                    // 0..100 value maps to 0..1, so 50 gives 0.5 through float
                                    // division.
                                    if (alpha != -1)
                                        listImageAnimation.get(i).setAlpha(alpha / 100);
                                } else {
                                    paAnimation = new FrameLayout.LayoutParams((int) (size_image_x * size / 100f), (int) (size_image_y * size / 100f));
                                    paAnimation.gravity = Gravity.TOP | Gravity.LEFT;
                                    paAnimation.leftMargin = (int) ((px * sx) - (int) (size_image_x * size / 100f) / 2);
                                    paAnimation.topMargin = (int) ((py * sy) - (int) (size_image_y * size / 100f) / 2);

                                    listImageAnimation.get(i).setRotation(rotate);
                                    listImageAnimation.get(i).setLayoutParams(paAnimation);
                                    listImageAnimation.get(i).setImageBitmap(null);
                                    listImageAnimation.get(i).setImageBitmap(MANAGER_DATA.list_bitmap_photo_link.get(i));
                                    if (alpha != -1)
                                        listImageAnimation.get(i).setAlpha(alpha / 100);
                                }
                            } catch (Exception e) {
                            }
                        }
                    // Runs on each frame inside the key frame range, after all photos are placed.
                    try {
                        if (static_image_view!=null&&bitmap_static!=null) {
                            static_image_view.setImageBitmap(bitmap_static);

                        }
                    } catch (Exception e) {

                    }
                }}
            }

        }
    }

    /**
     * Order matters: the screen size must be read before initTitle and initVideoLayout size their
     * views from it, and the background task is started last because its onPostExecute needs the
     * views built here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // White status bar with dark icons on Lollipop and later; any failure is only logged
            // so layout building still runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                View decor = getWindow().getDecorView();
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);


                window.setStatusBarColor(Color.parseColor("#ffffff"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        linkVideo = AppUtil.getPath_source_image_ex() + "/video.mp4";
        setContentView(R.layout.activity_main);
        // The portrait lock is applied on every API level except 26 (Android 8.0).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Display display = getWindowManager().getDefaultDisplay();
        witdhScreen = display.getWidth();
        heightScreen = display.getHeight();
        layoutRoot = findViewById(R.id.layoutRoot);
        layoutRoot.setBackgroundColor(Color.WHITE);

        initTitle();
        initVideoLayout();
        MANAGER_DATA.init();
        // The background step fills MANAGER_DATA; its onPostExecute then builds the player and the
        // video views on the UI thread.
        new loadBitmapPhoto(linkVideo).execute();

    }

    /**
     * Builds the screen below the 8% title bar: a ScrollView holding a vertical LinearLayout with
     * layoutMenu and layoutAd. Inside layoutMenu, the black square stage frame, the picture row,
     * the music row and the bottom row are each made by Util.createFrameTop, with heights derived
     * from 150/720 of the screen width.
     */
    public void initVideoLayout() {


        FrameLayout.LayoutParams paramScrollView = new FrameLayout.LayoutParams(MainActivity.witdhScreen, (int) (MainActivity.heightScreen- (MainActivity.heightScreen * 0.08)));
        paramScrollView.topMargin= (int) ((MainActivity.heightScreen* 0.08));

        scrollView = new ScrollView(MainActivity.this);
        scrollView.setLayoutParams(paramScrollView);
        layoutRoot.addView(scrollView);

        layoutCotain = new LinearLayout(MainActivity.this);

        FrameLayout.LayoutParams paramc = new FrameLayout.LayoutParams(MainActivity.witdhScreen, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutCotain.setLayoutParams(paramc);
        scrollView.addView(layoutCotain);
        layoutCotain.setOrientation(LinearLayout.VERTICAL);

        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(MainActivity.witdhScreen, FrameLayout.LayoutParams.WRAP_CONTENT);


        layoutMenu = new FrameLayout(MainActivity.this);
        layoutAd = new FrameLayout(MainActivity.this);
        layoutMenu.setLayoutParams(param);
        layoutAd.setLayoutParams(param);
        layoutCotain.addView(layoutMenu);
        layoutCotain.addView(layoutAd);


        RequestOptions requestOptions = new RequestOptions();
        requestOptions.dontAnimate();
        requestOptions.priority(Priority.HIGH);


        // Picture row height is 0.95 * width * 150 / 720; with width 1080 that is (int)213.75 =
        // 213.
        layout_picture = Util.createFrameTop(MainActivity.this, Color.TRANSPARENT, MainActivity.witdhScreen, MainActivity.witdhScreen, (int) (MainActivity.witdhScreen * 0.95 * 150 / 720));
        layoutMenu.addView(layout_picture);

        // The value after the colour is the width plus the picture row's height, so with width
        // 1080 it is (int)(1080 + 213.75) = 1293, and the row height is (int)202.5 = 202.
        layoutMusic = Util.createFrameTop(MainActivity.this, 0, (int) (MainActivity.witdhScreen + MainActivity.witdhScreen * 0.95 * 150 / 720), MainActivity.witdhScreen, (int) (MainActivity.witdhScreen * 0.9 * 150 / 720));
        layoutMenu.addView(layoutMusic);
        ImageView picture_icon = Util.createImageViewLeft(MainActivity.this, (int) (MainActivity.witdhScreen * 0.02), 0, (int) (MainActivity.witdhScreen * 0.97 * 150 / 720 * 0.35), (int) (MainActivity.witdhScreen * 0.97 * 150 / 720 * 0.35));
        layout_picture.addView(picture_icon);
        if (!isFinishing()) {
            Glide.with(MainActivity.this).load(Uri.parse("file:///android_asset/icon/picture_icon.png")).apply(requestOptions).into(picture_icon);
        }
        ImageView music_icon = Util.createImageViewLeft(MainActivity.this, (int) (MainActivity.witdhScreen * 0.02), 0, (int) (MainActivity.witdhScreen * 0.97 * 150 / 720 * 0.25), (int) (MainActivity.witdhScreen * 0.97 * 150 / 720 * 0.25));
        layoutMusic.addView(music_icon);
        if (!isFinishing()) {
            Glide.with(MainActivity.this).load(Uri.parse("file:///android_asset/icon/music_icon.png")).apply(requestOptions).into(music_icon);
        }
        name_music = Util.createTextViewCENTERLEFT(getApplicationContext(), (int) (MainActivity.witdhScreen * 0.97 * 150 / 720 * 0.35)+(int) (MainActivity.witdhScreen * 0.05), 0, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        Util.setTextAppearance(name_music, MainActivity.this,  android.R.style.TextAppearance_Small);
        name_music.setText("Replace music");
        name_music.setTextColor(Color.parseColor("#282828"));
        layoutMusic.addView(name_music);


        ImageView music_next = Util.createImageViewRight(MainActivity.this, (int) (MainActivity.witdhScreen * 0.02), 0, (int) (MainActivity.witdhScreen * 0.97 * 150 / 720 *0.25), (int) (MainActivity.witdhScreen * 0.97 * 150 / 720 * 0.25));
        layoutMusic.addView(music_next);
        if (!isFinishing()) {

            Glide.with(MainActivity.this).load(Uri.parse("file:///android_asset/icon/music_next.png")).apply(requestOptions).into(music_next);
        }
        icon_delete_music = Util.createImageViewRight(MainActivity.this, (int) (MainActivity.witdhScreen * 0.13), 0, (int) (MainActivity.witdhScreen * 0.97 * 150 / 720 * 0.4), (int) (MainActivity.witdhScreen * 0.97 * 150 / 720 * 0.4));
        layoutMusic.addView(icon_delete_music);
        if (!isFinishing()) {
            Glide.with(MainActivity.this).load(Uri.parse("file:///android_asset/icon/delete_icon.png")).apply(requestOptions).into(icon_delete_music);
        }
        icon_delete_music.setVisibility(View.GONE);

        // Horizontal strip, 85% of the width and right-aligned in the picture row, whose inner
        // LinearLayout receives thumbnails from addButtonBorder_Ani_BitmapSdcard.
        HorizontalScrollView orientationScroll = new HorizontalScrollView(MainActivity.this);
        FrameLayout.LayoutParams selectScrollLP = new FrameLayout.LayoutParams((int) (MainActivity.witdhScreen * 0.85), (int) (MainActivity.witdhScreen * 0.95 * 150.0d / 720.0d));
        selectScrollLP.gravity = Gravity.RIGHT;
        orientationScroll.setHorizontalScrollBarEnabled(false);
        orientationScroll.setLayoutParams(selectScrollLP);
        layout_picture.addView(orientationScroll);
        layoutBoder_Ani = new LinearLayout(MainActivity.this);
        FrameLayout.LayoutParams selectSLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        selectSLP.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        layoutBoder_Ani.setLayoutParams(selectSLP);
        orientationScroll.addView(layoutBoder_Ani);


        // The value after the colour adds the three earlier heights: with width 1080 that is 218 +
        // 1080 + 202 = 1500.
        layoutBottom = Util.createFrameTop(MainActivity.this, 0, (int) (MainActivity.witdhScreen * 0.97 * 150 / 720) + MainActivity.witdhScreen + (int) (MainActivity.witdhScreen * 0.9 * 150 / 720), MainActivity.witdhScreen, (int) (MainActivity.witdhScreen * 0.97 * 150 / 720));
        layoutMenu.addView(layoutBottom);
        numberSelectText = Util.createTextViewCENTERLEFT(getApplicationContext(), (int) (MainActivity.witdhScreen * 0.97 * 150 / 720 * 0.35)+(int) (MainActivity.witdhScreen * 0.05), 0, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        Util.setTextAppearance(numberSelectText, MainActivity.this,  android.R.style.TextAppearance_Small);
        // Shows number_image as it stands now; initLayoutVideoAndCofirmButton rewrites this text
        // after the background step sets it to 100.
        numberSelectText.setText("Please select " + MANAGER_DATA.number_image + " photos");
        numberSelectText.setTextColor(Color.parseColor("#282828"));
        layout_picture.addView(numberSelectText);


        ImageView making = Util.createImageViewCenter(MainActivity.this, 0, (int) (MainActivity.heightScreen * -0.01), (int) (MainActivity.witdhScreen * 0.97), (int) (MainActivity.witdhScreen * 0.97 * 150 / 720));
        Glide.with(MainActivity.this).load(Uri.parse("file:///android_asset/icon/icon_making.png")).apply(requestOptions).into(making);
        layoutBottom.addView(making);
        making.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Black square, 97% of the width on each side, that centres videoLayout inside it.
        FrameLayout layoutVideo = Util.createFrameTop(MainActivity.this, 0, 0, (int) (MainActivity.witdhScreen * 0.97), (int) (MainActivity.witdhScreen * 0.97));
        layoutVideo.setBackgroundColor(Color.BLACK);
        layoutMenu.addView(layoutVideo);


        // With no known video height the stage falls back to a 9:16 portrait shape; on a
        // 1080-pixel screen that is 589x1047.
        if (MANAGER_DATA.video_size_Y != 0) {
            float proportion = (float) MANAGER_DATA.video_size_X / (float) MANAGER_DATA.video_size_Y;
            if (proportion < 1) {
                videoLayout = Util.createFrameCenter(MainActivity.this, 0, 0, (int) (MainActivity.witdhScreen * 0.97 * proportion), (int) (MainActivity.witdhScreen * 0.97));

            } else {
                videoLayout = Util.createFrameCenter(MainActivity.this, 0, 0, (int) (MainActivity.witdhScreen * 0.97), (int) (MainActivity.witdhScreen * 0.97 / proportion));

            }
        } else {
            videoLayout = Util.createFrameCenter(MainActivity.this, 0, 0, (int) (MainActivity.witdhScreen * 0.97 * 9d / 16d), (int) (MainActivity.witdhScreen * 0.97));


        }
        videoLayout.setBackgroundColor(Color.BLACK);

        layoutVideo.addView(videoLayout);


    }
    /**
     * Appends one thumbnail to the end of the given layout: an image 65% of the row unit inside a
     * frame 85% of it, loaded by Glide from linkBitmap with centre crop and DiskCacheStrategy.ALL,
     * which caches both the source and the transformed result.
     */
    public void addButtonBorder_Ani_BitmapSdcard(LinearLayout layout, String linkBitmap, int position) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.centerCrop();
        FrameLayout layerImage = Util.createLayerFrameContainofLine(MainActivity.this, Color.TRANSPARENT, 0, (int) (MainActivity.witdhScreen * 0.97 * 150d / 720d * 0.85), (int) (MainActivity.witdhScreen * 0.97 * 150d / 720d * 0.85));
        ImageView iconButtonSelectMainAnimation = Util.createImageView(MainActivity.this, 0, 0, (int) (MainActivity.witdhScreen * 0.97 * 150d / 720d * 0.65), (int) (MainActivity.witdhScreen * 0.97 * 150d / 720d * 0.65));
        Glide.with(MainActivity.this).load(linkBitmap).apply(requestOptions).into(iconButtonSelectMainAnimation);
        layerImage.addView(iconButtonSelectMainAnimation);
        layout.addView(layerImage);

        iconButtonSelectMainAnimation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
    }

    private TextureView textureView;

    /**
     * The player is created before the listener is set, so onSurfaceTextureAvailable always finds
     * one for loadMedia. The TextureView is added before prepear_data_effect so the photo views
     * and top_animation draw above the video.
     */
    public void initLayoutVideoAndCofirmButton() {
        numberSelectText.setText("Please select " + MANAGER_DATA.number_image + " photos");
        createMediaPlayer();
        textureView = new TextureView(MainActivity.this);
        float proportion = (float) MANAGER_DATA.video_size_X / (float) MANAGER_DATA.video_size_Y;
        if (proportion < 1) {
            FrameLayout.LayoutParams videoLayoutLP = new FrameLayout.LayoutParams(
                    (int) (witdhScreen * 0.97 * proportion), (int) (witdhScreen * 0.97));

            textureView.setLayoutParams(videoLayoutLP);
        } else {
            FrameLayout.LayoutParams videoLayoutLP = new FrameLayout.LayoutParams(
                    (int) (witdhScreen * 0.97), (int) (witdhScreen * 0.97 / proportion));
            textureView.setLayoutParams(videoLayoutLP);
        }
        videoLayout.addView(textureView);
        prepear_data_effect();

        // The stage is resized to the now-known video aspect ratio; 540x960 on a 1080-pixel screen
        // gives 589x1047, centred in the black square.
        if (MANAGER_DATA.video_size_Y != 0) {

            if (proportion < 1) {
                FrameLayout.LayoutParams videoLayoutLP = new FrameLayout.LayoutParams(
                        (int) (witdhScreen * 0.97 * proportion), (int) (witdhScreen * 0.97));

               videoLayoutLP.gravity=Gravity.CENTER;
                videoLayout.setLayoutParams(videoLayoutLP);
            } else {
                FrameLayout.LayoutParams videoLayoutLP = new FrameLayout.LayoutParams(
                        (int) (witdhScreen * 0.97), (int) (witdhScreen * 0.97 / proportion));
                videoLayoutLP.gravity=Gravity.CENTER;
                videoLayout.setLayoutParams(videoLayoutLP);
            }
        } else {
            FrameLayout.LayoutParams videoLayoutLP = new FrameLayout.LayoutParams(
                    (int) (witdhScreen * 0.97 * 9d / 16d), (int) (witdhScreen * 0.97));
            videoLayoutLP.gravity=Gravity.CENTER;
            videoLayout.setLayoutParams(videoLayoutLP);
        }
        // Registered last because the callback calls resetLayoutAgain, which needs videoLayout and
        // top_animation to exist.
        textureView.setSurfaceTextureListener(this);
    }

    /**
     * Builds the title bar, 8% of the screen height: a back icon that finishes the activity, a
     * small grey label at the top and a bold name at the bottom.
     */
    public void initTitle() {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.dontAnimate();
        requestOptions.priority(Priority.HIGH);
        layoutTop = Util.createFrameTop(MainActivity.this, 0, 0, witdhScreen, (int) (MainActivity.heightScreen * 0.08));

        layoutRoot.addView(layoutTop);
        layoutTop.setBackgroundColor(Color.WHITE);
        ImageView back_icon_dark = Util.createImageViewLeft(MainActivity.this, (int) (witdhScreen * 0.04), 0, (int) (MainActivity.heightScreen * 0.03), (int) (MainActivity.heightScreen * 0.03));
        Glide.with(MainActivity.this).load(Uri.parse("file:///android_asset/icon/icon_back_dark.png")).apply(requestOptions).into(back_icon_dark);
        layoutTop.addView(back_icon_dark);
        back_icon_dark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView infor = new TextView(MainActivity.this);

        FrameLayout.LayoutParams paramInfor = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramInfor.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        paramInfor.topMargin = (int) (MainActivity.heightScreen * 0.01);
        infor.setLayoutParams(paramInfor);
        infor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        infor.setTypeface(infor.getTypeface(), Typeface.NORMAL);
        infor.setTextColor(Color.parseColor("#808080"));
        layoutTop.addView(infor);
        infor.setText("Music by");


        TextView name_outputvideo = new TextView(MainActivity.this);

        FrameLayout.LayoutParams paramOutput = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramOutput.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        paramOutput.bottomMargin = (int) (MainActivity.heightScreen * 0.01);
        name_outputvideo.setLayoutParams(paramOutput);
        Util.setTextAppearance(name_outputvideo, MainActivity.this, android.R.style.TextAppearance_Small);

        name_outputvideo.setTypeface(name_outputvideo.getTypeface(), Typeface.BOLD);
        name_outputvideo.setTextColor(Color.parseColor("#282828"));
        layoutTop.addView(name_outputvideo);
        // The name comes from the intent extra "music"; when it is missing or empty a default
        // title is shown.
        name_magic = getIntent().getStringExtra("music");
        if (name_magic != null && !name_magic.equals("")) {
            name_outputvideo.setText(name_magic);
        } else {
            name_outputvideo.setText("Magic Slideshow");
        }
    }


    /**
     * Read buffer size used when no selected track reports KEY_MAX_INPUT_SIZE.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1 * 1024 * 1024;

    /**
     * Copies samples from srcPath to an MP4 at dstPath without re-encoding, keeping audio and/or
     * video tracks per the flags. startMs and endMs are multiplied by 1000 as int, so they must
     * stay below 2147483 ms. An endMs of 0 or less copies to the end. Returns false when the
     * copy failed, so no valid output was written.
     */
    private static boolean genVideoUsingMuxer(String srcPath, String dstPath, int startMs, int endMs, boolean useAudio, boolean useVideo) {
        MediaMuxer muxer = null;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(srcPath);
            int trackCount = extractor.getTrackCount();
            muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            // Maps extractor track index to muxer track index; it is needed because only some
            // source tracks are added, so the two numberings can differ.
            HashMap<Integer, Integer> indexMap = new HashMap<Integer, Integer>(trackCount);
            int bufferSize = -1;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                boolean selectCurrentFrame = false;
                if (mime.startsWith("audio/") && useAudio) {
                    selectCurrentFrame = true;
                } else if (mime.startsWith("video/") && useVideo) {
                    selectCurrentFrame = true;
                }
                if (selectCurrentFrame) {
                    extractor.selectTrack(i);
                    int dstIndex = muxer.addTrack(format);
                    indexMap.put(i, dstIndex);
                    // The buffer must hold the largest sample of any selected track: with 8192 and
                    // 65536 reported, 65536 is used.
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        int newSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                        bufferSize = newSize > bufferSize ? newSize : bufferSize;
                    }
                }
            }
            if (bufferSize < 0) {
                bufferSize = DEFAULT_BUFFER_SIZE;
            }
            // The source rotation is carried over as an orientation hint, which MediaMuxer accepts
            // only before start().
            MediaMetadataRetriever m = new MediaMetadataRetriever();
            m.setDataSource(srcPath);
            String degreesString = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            m.release();
            if (degreesString != null) {
                int degrees = Integer.parseInt(degreesString);
                if (degrees >= 0) {
                    muxer.setOrientationHint(degrees);
                }
            }
            // Seeking to the closest sync sample means output can begin somewhat before startMs,
            // on a key frame.
            if (startMs > 0) {
                extractor.seekTo(startMs * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            boolean sawEOS = false;
            muxer.start();
            // The extractor returns samples of all selected tracks interleaved in time order; a
            // negative read size marks the end of the data.
            while (!sawEOS) {
                bufferInfo.offset = 0;
                bufferInfo.size = extractor.readSampleData(buffer, 0);
                if (bufferInfo.size < 0) {
                    sawEOS = true;
                    bufferInfo.size = 0;
                } else {
                    bufferInfo.presentationTimeUs = extractor.getSampleTime();
                    // Copying stops at the first sample after endMs: endMs 5000 stops at the first
                    // sample later than 5,000,000 microseconds.
                    if (endMs > 0 && bufferInfo.presentationTimeUs > (endMs * 1000)) {
                        sawEOS = true;
                    } else {
                        bufferInfo.flags = extractor.getSampleFlags();
                        int trackIndex = extractor.getSampleTrackIndex();
                        // Only selected tracks yield samples, so their index is always present in
                        // indexMap.
                        muxer.writeSampleData(indexMap.get(trackIndex), buffer, bufferInfo);
                        extractor.advance();
                    }
                }

            }
            // stop() writes out the finished file; only after it returns is the copy reported as
            // done.
            muxer.stop();
            return true;
        } catch (Exception e) {
            Log.d("eror", "Copying " + srcPath + " to " + dstPath + " failed", e);
            return false;
        } finally {
            // Both extractor and muxer are released on success and on failure.
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }


    /**
     * Adds number_image photo views at 0x0 size, so none shows until the first frame update gives
     * it a size; a bitmap is set only where one exists for that index. top_animation is then added
     * last, over them.
     */
    public void prepear_data_effect() {
        for (int i = 0; i < MANAGER_DATA.number_image; i++) {
            ImageView image0 = new ImageView(MainActivity.this);
            FrameLayout.LayoutParams p0 = new FrameLayout.LayoutParams(0, 0);
            p0.gravity = Gravity.CENTER;
            image0.setLayoutParams(p0);

            if (i < MANAGER_DATA.list_bitmap_photo_link.size()) {

                image0.setImageBitmap(MANAGER_DATA.list_bitmap_photo_link.get(i));

            }

            videoLayout.addView(image0);
            listImageAnimation.add(image0);

        }
        top_animation = new ImageView(MainActivity.this);


        float proportion = (float) MANAGER_DATA.video_size_X / (float) MANAGER_DATA.video_size_Y;
        if (proportion < 1) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) ((witdhScreen * 0.97) * proportion), (int) (witdhScreen * 0.97));
            layoutParams.gravity=Gravity.CENTER;
            top_animation.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (witdhScreen * 0.97), (int) (witdhScreen * 0.97 / proportion));
            layoutParams.gravity=Gravity.CENTER;
            top_animation.setLayoutParams(layoutParams);
        }

        videoLayout.addView(top_animation);
    }

    /**
     * Deletes depth first and stops at the first child that fails, leaving the remaining children
     * and the directory in place.
     */
    public static boolean deleteDir(File dir) {
        try {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }

                }
            }
            // The directory is now empty so delete it
        } catch (Exception e) {
            // On an exception one delete of this entry is still tried, yet the result is always
            // false.
            dir.delete();
            return false;
        }
        return dir.delete();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The Surface wrapped in onSurfaceTextureAvailable is released here, and returning true
        // lets the TextureView release the SurfaceTexture.
        this.surface.release();
        return true;
    }

    /**
     * Set in onSurfaceTextureAvailable; loadMedia does nothing while it is null.
     */
    Surface surface;


    /**
     * Created in initLayoutVideoAndCofirmButton and released and nulled in onDestroy, which is why
     * onPause and onResume check for null.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Does nothing until onSurfaceTextureAvailable has created a Surface. Expects mediaPlayer to
     * exist already. A video that can't be played leaves the player unprepared and says so in a
     * toast.
     */
    private void loadMedia(String path) {
        if (surface == null) {
            return;
        }
        // Create a data source
        try {
            // Overlay updates stop while the player is reset and reloaded.
            allow_running=false;
            mediaPlayer.reset();
            // The surface is attached before prepare so video frames go to the TextureView and
            // trigger onSurfaceTextureUpdated.
            mediaPlayer.setSurface(surface);
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Looping: at the end, playback restarts at 0 with overlay updates enabled, so the key
            // frame index starts again at 0.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    allow_running=true;
                    mp.seekTo(0);
                    mp.start();

                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    mp.start();
                    allow_running=true;
                }
            });
        } catch (Exception e) {
            Toast.makeText(MainActivity.this, "Can't play this video", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Safe to call more than once, since the reference is cleared after release.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            // Make sure we don't leak the surface
            mediaPlayer.setSurface(null);
            mediaPlayer.release();
            // Don't keep the reference
            mediaPlayer = null;

        }
    }

    @Override
    protected void onDestroy() {

        // Frees the player before the activity goes away.
        releaseMediaPlayer();

        super.onDestroy();
    }

    private void createMediaPlayer() {
        mediaPlayer = new MediaPlayer();

    }

    /**
     * Wraps the new SurfaceTexture in a Surface, rebuilds top_animation and loads the video; the
     * assignment stores linkVideo in MANAGER_DATA.LINK_VIDEO and passes that same value to
     * loadMedia.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        this.surface = new Surface(surface);
        resetLayoutAgain();
        loadMedia(MANAGER_DATA.LINK_VIDEO = linkVideo);


    }

    /**
     * The value given to the constructor (linkVideo, from onCreate) is stored as
     * MANAGER_DATA.name_effect in the background step. onPostExecute runs on the UI thread, and a
     * cancelled task calls onCancelled instead, so then no video views are built.
     */
    public class loadBitmapPhoto extends AsyncTask<Void, Void, Void> {
        String name_effect;
        String trimVIdeo;


        public loadBitmapPhoto(String name_effect) {
            this.name_effect = name_effect;
        }

        @Override

        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            initLayoutVideoAndCofirmButton();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }


        @Override
        protected Void doInBackground(Void... voids) {
            MANAGER_DATA.name_effect = name_effect;
            // 100 photo views will be created by prepear_data_effect.
            MANAGER_DATA.number_image = 100;
            // 12 seconds, in milliseconds.
            MANAGER_DATA.duration_video = 12 * 1000;
            // 300 key frames span 10 s at 30 per second, which bounds the frame index range in
            // onSurfaceTextureUpdated.
            MANAGER_DATA.NUMBER_KEY_FRAME = 30 * 10;
            // A 540x960 portrait size gives a proportion of 0.5625, so every stage size here fills
            // the height and scales the width.
            MANAGER_DATA.video_size_X = 540;
            MANAGER_DATA.video_size_Y = 960;


            return null;
        }
    }


}
