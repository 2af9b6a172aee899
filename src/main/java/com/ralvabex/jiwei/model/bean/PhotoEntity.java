package com.ralvabex.jiwei.model.bean;

import android.graphics.Bitmap;

import java.io.File;
import java.io.Serializable;

/**
 * Any of url, file or bitmap may hold the image. Each field type must be Serializable for this
 * object to be written, except the bitmap's, which is transient and not written.
 */
public class PhotoEntity implements Serializable{
    public long id;
    public String url;
    public File file;
    public transient Bitmap bitmap;
}
