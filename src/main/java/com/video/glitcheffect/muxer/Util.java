/*
 * Gives the screens built in code one-call factories that make a view and set its layout params at
 * once. Every FrameLayout factory hands the new view, a gravity and the four sizes to place, which
 * reads the gravity's horizontal and vertical bits to decide whether each margin becomes left or
 * right, top or bottom. The row frame and the text appearance helper stand apart: one makes
 * LinearLayout params, the other picks the API call by platform version.
 */
package com.video.glitcheffect.muxer;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the views that the screens lay out in code. Each factory takes the horizontal and the
 * vertical margin, then the width and the height; its name says the gravity in the parent
 * FrameLayout, and each margin is on the side that gravity holds the view to.
 */
public class Util {

    /**
     * Top and left gravity, so marginX is the left margin and marginY the top margin.
     */
    public static FrameLayout createFrameTop(Context context, int marginX, int marginY, int width, int height) {
        return place(new FrameLayout(context), Gravity.TOP | Gravity.LEFT, marginX, marginY, width, height);
    }

    public static FrameLayout createFrameBottom(Context context, int marginX, int marginY, int width, int height) {
        // Bottom gravity sends marginY to bottomMargin; marginX stays a left margin.
        return place(new FrameLayout(context), Gravity.BOTTOM | Gravity.LEFT, marginX, marginY, width, height);
    }

    public static FrameLayout createFrameCenter(Context context, int marginX, int marginY, int width, int height) {
        // CENTER masks to CENTER_HORIZONTAL and CENTER_VERTICAL, neither RIGHT nor BOTTOM, so the
        // margins are stored as left and top.
        return place(new FrameLayout(context), Gravity.CENTER, marginX, marginY, width, height);
    }

    public static ImageView createImageView(Context context, int marginX, int marginY, int width, int height) {
        // With no gravity both masks give 0, so the margins land as left and top.
        return place(new ImageView(context), Gravity.NO_GRAVITY, marginX, marginY, width, height);
    }

    public static ImageView createImageViewLeft(Context context, int marginX, int marginY, int width, int height) {
        // Vertically centred, yet marginY still goes to topMargin, since only BOTTOM sends it to
        // the bottom.
        return place(new ImageView(context), Gravity.LEFT | Gravity.CENTER_VERTICAL, marginX, marginY, width, height);
    }

    public static ImageView createImageViewRight(Context context, int marginX, int marginY, int width, int height) {
        // RIGHT survives the horizontal mask, so marginX becomes rightMargin, measured in from the
        // parent's right edge.
        return place(new ImageView(context), Gravity.RIGHT | Gravity.CENTER_VERTICAL, marginX, marginY, width, height);
    }

    public static ImageView createImageViewCenter(Context context, int marginX, int marginY, int width, int height) {
        return place(new ImageView(context), Gravity.CENTER, marginX, marginY, width, height);
    }

    public static TextView createTextViewCENTERLEFT(Context context, int marginX, int marginY, int width, int height) {
        return place(new TextView(context), Gravity.LEFT | Gravity.CENTER_VERTICAL, marginX, marginY, width, height);
    }

    /** A frame in the given colour for a horizontal LinearLayout, centred in the row, margin on each side. */
    public static FrameLayout createLayerFrameContainofLine(Context context, int color, int margin, int width, int height) {
        // The params are LinearLayout.LayoutParams, so this frame only lays out properly inside a
        // LinearLayout; in a horizontal row CENTER_VERTICAL centres it across the row's height.
        FrameLayout layer = new FrameLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = margin;
        params.rightMargin = margin;
        layer.setLayoutParams(params);
        layer.setBackgroundColor(color);
        return layer;
    }

    public static void setTextAppearance(TextView textView, Context context, int resId) {
        // The one-argument setTextAppearance exists only from API 23 (M); older releases have only
        // the overload that takes a Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(resId);
        } else {
            textView.setTextAppearance(context, resId);
        }
    }

    private static <T extends View> T place(T view, int gravity, int marginX, int marginY, int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, gravity);
        // Example: RIGHT | CENTER_VERTICAL masks to RIGHT, so marginX goes right; CENTER masks to
        // CENTER_HORIZONTAL, so it goes left.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
            params.rightMargin = marginX;
        } else {
            params.leftMargin = marginX;
        }
        // Example: BOTTOM | LEFT masks to BOTTOM, so marginY is a bottom margin; TOP,
        // CENTER_VERTICAL and no gravity all give a top margin.
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            params.bottomMargin = marginY;
        } else {
            params.topMargin = marginY;
        }
        view.setLayoutParams(params);
        // Returning the view as its own type T spares callers a cast.
        return view;
    }
}
