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
        if(!ImageLoader.a().b()){
            //设置文件缓存
            File cacheDirectory = com.nostra13.universalimageloader.b.f.a(context, FileUtils.appDirName + FileUtils.umlImagesDirName, true);
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().d(true).b(true).imageScaleType(ImageScaleType.NONE).d();
            ImageLoaderConfiguration configuration = null;
            try {
                configuration = new ImageLoaderConfiguration.Builder(context)
                        .b(3)
                        .a(3)
                        .a()
                        .memoryCache(new com.nostra13.universalimageloader.a.b.a.h())
                        .c(10*1024*1024)
                        .b(new com.nostra13.universalimageloader.a.a.a.a.b(cacheDirectory,
                                new com.nostra13.universalimageloader.a.a.b.c(), 100*1024*1024L))
                        .tasksProcessingOrder(QueueProcessingType.FIFO)
                        .defaultDisplayImageOptions(defaultOptions)
                        .b()
                        .c();
                ImageLoader.a().init(configuration);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return ImageLoader.a();
    }
}
