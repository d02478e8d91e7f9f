/*
 * Holds a sticker's starting position, size, rotation, drawable resource id and a type tag. The
 * type has a setter but no getter here.
 */
package com.braralia.photoeditor.application.sticker;

/**
 * Where and how large a sticker starts, and which drawable it shows.
 */
public class StickerInfo {
    /**
     * X and Y are in pixels and are applied with the view's setX and setY; both are 0 until set.
     */
    private float x;
    private float y;
    /**
     * Width and height are in pixels and become the view's layout width and height.
     */
    private int width;
    private int height;
    /**
     * Rotation is in degrees, as View.setRotation takes it.
     */
    private float rotation;
    private int resourceId;
    private String type;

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

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
