package com.video.glitcheffect;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * The slideshow's shared data: the template video's size, length and key frames, and the photos
 * moved over it. MainActivity's loader sets the numbers; the rest of the program puts the photos
 * and their frames in the two lists.
 */
public class MANAGER_DATA {
    public static int video_size_X;
    public static int video_size_Y;
    public static int NUMBER_KEY_FRAME;
    public static int number_image;
    /** Length of the video in milliseconds; the trim screens' window is this long. */
    public static int duration_video;
    public static String name_effect;
    public static String LINK_VIDEO;
    /** For each photo view, its ArrayList of FaceData, one per key frame. */
    public static ArrayList<Object> arrayObject = new ArrayList<>();
    /** The photos, indexed like arrayObject. */
    public static ArrayList<Bitmap> list_bitmap_photo_link = new ArrayList<>();

    /** Starts the screen's data afresh: no photos and no frames. */
    public static void init() {
        arrayObject = new ArrayList<>();
        list_bitmap_photo_link = new ArrayList<>();
    }
}
