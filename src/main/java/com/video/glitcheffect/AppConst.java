package com.video.glitcheffect;

public class AppConst {
    /** The like server's address: by default the one on this machine (stubs/likeserver). */
    public static String URL_SEVER = "http://localhost:8080";
}
