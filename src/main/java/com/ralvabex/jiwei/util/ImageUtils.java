/*
 * Saves, decodes and rotates bitmaps. compressAndSave and saveToGallery both encode a bitmap to
 * JPEG in memory and then write the bytes to a file. compressAndSave writes into an images folder
 * under the app's files directory. saveToGallery writes into a caller-given album and registers
 * the file with the media store. loadScreenSizedBitmap chains decodeSampledBitmap, which shrinks
 * the image while decoding, with readExifRotation, whose degrees drive a rotation matrix. Results
 * the user sees are reported through ToastUtils.
 */
package com.ralvabex.jiwei.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ImageUtils {

    /**
     * Name of the subfolder of the app's files directory that compressAndSave writes into.
     */
    private static final String images = "images";

    /**
     * Passes no name, so compressAndSave generates a file name.
     */
    public static File saveImage(Bitmap bitmap) {
        return compressAndSave(bitmap, null);
    }

    /**
     * Returns the target File even when writing failed, since exceptions are only printed; the
     * return value alone does not show success.
     */
    public static File compressAndSave(Bitmap bitmap, String imageName) {

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);

        // Steps quality down by 10 until the JPEG is at most 300 KB (integer division, so up to
        // 300 KB + 1023 bytes passes). Quality stops at zero, so a bitmap that stays large is
        // kept at the lowest quality.
        while (output.toByteArray().length / 1024 > 300 && quality > 0) {
            output.reset(); // 清空output
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output); // 按quality%压缩，把压缩后的数据存放到output中
        }

        File destDir = new File(CommonUtil.getContext().getFilesDir(), images);
        if (!destDir.exists())
            destDir.mkdirs();

        // A null or empty name is replaced by a generated one, and an existing file with the final
        // name is deleted before writing.
        if (TextUtils.isEmpty(imageName))
            imageName = FileUtils.createImageFileName();
        File file = new File(destDir, imageName);
        if (file.exists())
            file.delete();

        FileOutputStream writer = null;
        try {
            writer = new FileOutputStream(file);
            writer.write(output.toByteArray());
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * Writes the bitmap at full JPEG quality into albumPath, then inserts it into the media store
     * and broadcasts a scan request for the new file. Returns null only when a file of the same
     * name is already in the album; after a failed write the File is still returned.
     */
    public static File saveToGallery(String albumPath, Bitmap bitmap, String imageTitle) {

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);

        File album = new File(albumPath);
        if (!album.exists())
            album.mkdirs();

        // Only the text after the last slash becomes the file name, so a path or URL works as the
        // title; a title with no slash is used whole.
        String fileName = imageTitle.substring(imageTitle.lastIndexOf("/") + 1);
        List<String> fileNames = FileUtils.listImageFileNames(albumPath);
        if (fileNames != null && fileNames.contains(fileName)) {
            ToastUtils.showToast("图片已存在SD卡中");
            return null;
        }

        File mediaFile = new File(album, fileName);
        FileOutputStream writer = null;
        try {
            writer = new FileOutputStream(mediaFile);
            writer.write(output.toByteArray());
            writer.flush();
            ToastUtils.showToast("图片保存成功");
            try {
                MediaStore.Images.Media.insertImage(CommonUtil.getContext().getContentResolver(), mediaFile.getAbsolutePath(), fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            CommonUtil.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mediaFile)));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mediaFile;
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, and the second decodes with a
     * sample size chosen from them. Both targets must be nonzero, because they are divisors.
     */
    public static Bitmap decodeSampledBitmap(int reWidth, int reHeight, String pathName) {
        Bitmap bitmap;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true; // 不去分配内存空间
        bitmap = BitmapFactory.decodeFile(pathName, opts);
        int picW = opts.outWidth;
        int picH = opts.outHeight;
        System.out.println("图片宽高： " + picW + "-"
                + picH);
        // Integer division floors each ratio, so a side smaller than its target gives 0.
        int widthRatio = picW / reWidth;
        int heightRatio = picH / reHeight;
        // Default sample size of 4 applies when neither ratio case below matches, such as when one
        // side is under the target; an image under the target on both sides is kept whole.
        // Example: 2000x1600 against 480x800 gives ratios 4 and 2, so the sample size is 4.
        int sampleSize = widthRatio == 0 && heightRatio == 0 ? 1 : 4;
        if (widthRatio > heightRatio && heightRatio >= 1) {
            System.out.println("按照水平方法缩放,缩放比例：" + widthRatio);
            sampleSize = widthRatio;
        }
        if (heightRatio > widthRatio && widthRatio >= 1) {
            System.out.println("按照垂直方法缩放,缩放比例：" + heightRatio);
            sampleSize = heightRatio;
        }
        // Equal ratios of at least 1 use that ratio; for example, 960x1600 against 480x800 gives 2
        // and 2, so the sample size is 2.
        if (widthRatio == heightRatio && widthRatio >= 1) {
            sampleSize = widthRatio;
        }

        opts.inSampleSize = sampleSize;
        opts.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(pathName, opts);

        return bitmap;
    }

    /**
     * Targets are the screen size capped at 480x800. Only a screen at least that large on both
     * sides leads to a decode; otherwise a toast is shown and null is returned.
     */
    public static Bitmap loadScreenSizedBitmap(File imageFile) {
        Bitmap result = null;
        DisplayMetrics dm = CommonUtil.getDisplayMetrics();
        int screenWidth = dm.widthPixels; // 屏幕宽度
        int screenHeight = dm.heightPixels; // 屏幕高度

        if (screenWidth > 480)
            screenWidth = 480;
        if (screenHeight > 800)
            screenHeight = 800;

        if (screenWidth < 480 || screenHeight < 800) {
            ToastUtils.showToast("您上传的图片太小，请选择更清晰的照片！");
        } else {
            result = decodeSampledBitmap(screenWidth, screenHeight, imageFile.getPath());
            if (result == null) {
                ToastUtils.showToast("照片解析失败，请重试!");
            } else {
                int degree = readExifRotation(imageFile);

                Matrix m = new Matrix();
                m.postRotate(degree);
                // A new bitmap is built through the matrix even for 0 degrees, with filtering on
                // to smooth the rotated pixels.
                result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), m, true);
            }
        }

        return result;
    }

    /**
     * Only the three rotation tags map to degrees; normal, flipped or missing tags and an
     * unreadable file all give 0.
     */
    public static int readExifRotation(File imageFile) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(imageFile.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            Log.e(ImageLoader.TAG, "读取图片旋转角度出错");
        }

        return degree;
    }

}
