/*
 * Streams a file as a request body and reports upload progress on the main thread. writeTo runs on
 * whatever thread OkHttp writes the request from, so each progress step is posted as a Message to
 * ProgressHandler, which calls the listener on the main looper. setListener may be called more
 * than once; later calls only swap the listener on the same handler.
 */
package com.ralvabex.jiwei.http;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.internal.Util;

import java.io.File;
import java.io.IOException;

public class ProgressRequestBody extends RequestBody {
    private final File file;
    private final MediaType mediaType;
    private ProgressHandler progressHandler;

    private static final int BUFFER_SIZE = 2048;

    public ProgressRequestBody(File file, MediaType mediaType) {
        this.file = file;
        this.mediaType = mediaType;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(file);
            long total = 0;
            long sourceBytes = file.length();
            long read = 0;
            // Moves up to 2048 bytes at a time into the sink's buffer and flushes after each read.
            // With full reads, a 5000-byte file reports 2048, 4096, then 5000 of 5000.
            while ((read = source.read(sink.buffer(), BUFFER_SIZE)) != -1) {
                total += read;
                sink.flush();
                if (progressHandler != null)
                {
                    progressHandler.notifyProgress(file.getName(), (int) total, (int) sourceBytes);
                }
            }
        } finally {
            // Closes the file even when a read or write fails; the exception still propagates.
            Util.closeQuietly(source);
        }
    }

    public void setListener(ProgressListener listener) {
        if (progressHandler != null) {
            progressHandler.listener = listener;
            return;
        }

        progressHandler = new ProgressHandler(listener);
    }

    public static class ProgressHandler extends Handler {
        private static final int WHAT_PROGRESS = 1001;
        private ProgressListener listener;

        public ProgressHandler(ProgressListener listener) {
            super(Looper.getMainLooper());
            this.listener = listener;
        }

        public void notifyProgress(String source, int processedBytes, int sourceBytes) {
            // 更新进度通知
            Message msg = obtainMessage(WHAT_PROGRESS);
            msg.arg1 = processedBytes;
            msg.arg2 = sourceBytes;
            msg.obj = source;
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_PROGRESS) {
                // 进度通知
                if (listener != null) {
                    String source = (String) msg.obj;
                    listener.onProgress(source, msg.arg1, msg.arg2);
                }
            } else {
                super.handleMessage(msg);
            }
        }
    }
}
