/*
 * A plain holder of one text sticker's state, read and written through getters and setters that
 * apply no checks or conversions.
 */
package com.braralia.photoeditor.application.msl.textmodule;

/**
 * A text sticker's content and look: position and size in px, text, font name, text colour and
 * alpha (percent), shadow colour and strength, background colour, drawable name and alpha (0-255),
 * rotation in degrees.
 */
public class TextInfo {
    /**
     * Left and top of the sticker view in px. TextSticker.getTextInfo refreshes them from wherever
     * the view was dragged.
     */
    private float x;
    private float y;
    /**
     * Size in px. TextSticker sizes the text to a third of the height, shrunk to fit 90% of the
     * width.
     */
    private int width;
    private int height;
    private String text;
    private String fontName;
    private int textColor;
    /**
     * Percent, 0-100. TextSticker converts it to 0-255 as textAlpha * 255 / 100, so 50 gives 127.
     */
    private int textAlpha;
    private int shadowColor;
    /**
     * Used both as the shadow's blur radius and, halved, as its x and y offset; 8 gives radius 8
     * and offset 4.
     */
    private int shadowProgress;
    /**
     * Color.TRANSPARENT means no background rectangle is drawn at all.
     */
    private int bgColor;
    private String bgDrawable;
    /**
     * Already in 0-255 and passed to the paint unchanged, unlike textAlpha.
     */
    private int bgAlpha;
    /**
     * Degrees, applied as the view's rotation.
     */
    private float rotation;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getShadowProgress() {
        return shadowProgress;
    }

    public void setShadowProgress(int shadowProgress) {
        this.shadowProgress = shadowProgress;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public String getBgDrawable() {
        return bgDrawable;
    }

    public void setBgDrawable(String bgDrawable) {
        this.bgDrawable = bgDrawable;
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
