package com.video.glitcheffect.muxer;

/**
 * Where one photo stands in one key frame of the video.
 */
public class FaceData {
    /** Centre of the photo, in video pixels. */
    public float pos_x;
    public float pos_y;
    /** Rotation in degrees. */
    public float rotate;
    /** Size in percent of the image box. */
    public float size;
    /** Alpha in percent; -1 leaves the view's alpha as it is. */
    public float alpha;
}
