package com.video.glitcheffect.muxer;

import android.os.Environment;

public class AppUtil {
    /** The folder that holds the template's files, such as its video.mp4. */
    public static String getPath_source_image_ex() {
        return Environment.getExternalStorageDirectory().getPath() + "/GlitchEffect/template";
    }
}
