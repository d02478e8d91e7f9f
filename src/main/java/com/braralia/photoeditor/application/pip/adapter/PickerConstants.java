package com.braralia.photoeditor.application.pip.adapter;

import com.braralia.photoeditor.application.R;

/** The resources the PIP screen's pickers offer. */
public class PickerConstants {

    public static final int[] FRAME_THUMBS = {R.drawable.f1, R.drawable.f2, R.drawable.f3, R.drawable.f4};

    /** Three entries per frame: the frame drawn over the photo, its mask and its outline hint. */
    public static final int[] FRAME_RESOURCES = {
            R.drawable.f1, R.drawable.ff1, R.drawable.fs1,
            R.drawable.f2, R.drawable.ff2, R.drawable.fs2,
            R.drawable.f3, R.drawable.ff3, R.drawable.fs3,
            R.drawable.f4, R.drawable.ff4, R.drawable.fs4};

    /** Index 0 is "no effect": its thumbnail is the photo itself. */
    public static final int[] EFFECT_THUMBS = {0, R.drawable.fx1, R.drawable.fx2, R.drawable.fx3,
            R.drawable.fx4, R.drawable.fx5, R.drawable.fx6};

    public static final String[] EFFECT_LABELS = {"None", "Gray", "Sepia", "Invert", "Sketch", "Toon", "Vignette"};

    public static final int[] STICKERS = {R.drawable.s1, R.drawable.s2, R.drawable.s3, R.drawable.s4,
            R.drawable.s5, R.drawable.s6, R.drawable.s7, R.drawable.s8, R.drawable.s9, R.drawable.s10,
            R.drawable.s11, R.drawable.s12, R.drawable.s13, R.drawable.s14, R.drawable.s15, R.drawable.s16,
            R.drawable.s17, R.drawable.s18, R.drawable.s19, R.drawable.s20, R.drawable.s21, R.drawable.s22};
}
