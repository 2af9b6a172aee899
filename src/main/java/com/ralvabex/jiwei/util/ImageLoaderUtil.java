/*
 * Configures and returns the image-loading singleton, set up only once per process. The first call
 * builds default display options with disk and memory caching and no scaling. It then builds a
 * configuration with three worker threads, FIFO task order, a 10 MB weak-reference memory cache
 * and a 100 MB LRU disk cache in an app-specific directory, and initializes the loader with it.
 * Later calls skip all of that.
 */
package com.ralvabex.jiwei.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.IOException;

public class ImageLoaderUtil {

    public static ImageLoader initImageLoader(Context context){
        // The singleton keeps its first configuration, so this guard makes repeated calls cheap
        // and leaves the existing setup untouched.
        if(!ImageLoader.getInstance().isInited()){
            //设置文件缓存
            File cacheDirectory = com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(context, FileUtils.appDirName + FileUtils.umlImagesDirName, true);
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).imageScaleType(ImageScaleType.NONE).build();
            ImageLoaderConfiguration configuration = null;
            try {
                // denyCacheImageMultipleSizesInMemory keeps one decoded size per image in memory;
                // file names on disk are MD5 hashes of the image URI.
                configuration = new ImageLoaderConfiguration.Builder(context)
                        .threadPriority(3)
                        .threadPoolSize(3)
                        .denyCacheImageMultipleSizesInMemory()
                        .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache())
                        .memoryCacheSize(10*1024*1024)
                        .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache(cacheDirectory,
                                new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator(), 100*1024*1024L))
                        .tasksProcessingOrder(QueueProcessingType.FIFO)
                        .defaultDisplayImageOptions(defaultOptions)
                        .writeDebugLogs()
                        .build();
                ImageLoader.getInstance().init(configuration);
            } catch (IOException e) {
                // LruDiskCache can throw IOException. When it does, the loader stays
                // uninitialized, but the instance is still returned below.
                e.printStackTrace();
            }

        }
        return ImageLoader.getInstance();
    }
}
