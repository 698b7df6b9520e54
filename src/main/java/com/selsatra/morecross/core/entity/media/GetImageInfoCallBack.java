package com.selsatra.morecross.core.entity.media;

/**
 * Result of getImageInfo: size in pixels, local path, EXIF orientation name and mime type.
 */
public class GetImageInfoCallBack {

    int width; // 图片原始宽度，单位px
    int height; // 图片原始高度，单位px
    String path; // 图片的本地路径
    String orientation; // 拍照时设备方向，如 up、down、left、right
    String type; // 图片格式

    public GetImageInfoCallBack(int width, int height, String path, String orientation, String type) {
        this.width = width;
        this.height = height;
        this.path = path;
        this.orientation = orientation;
        this.type = type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getPath() {
        return path;
    }

    public String getOrientation() {
        return orientation;
    }

    public String getType() {
        return type;
    }
}
