/*
 * Plain holder for one music entry's text fields, all public and mutable, set by the constructor;
 * duration is stored as a String, not a number.
 */
package com.video.glitcheffect.adapter;

public class InforMusic {
    public String name;
    public String full_name;
    public String duration;
    public String author;
    public String link_icon;

    public InforMusic(String name, String full_name, String duration, String author, String link_icon) {
        this.full_name = full_name;
        this.name = name;
        this.duration = duration;
        this.author = author;
        this.link_icon = link_icon;
    }
}
