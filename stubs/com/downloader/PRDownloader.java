// Stand-in for PRDownloader (not served here): a real http(s)/file download on a background
// thread, with progress and cancel, reporting on the main thread.
package com.downloader;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PRDownloader {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    static final Map<Integer, DownloadRequest> RUNNING = new ConcurrentHashMap<>();

    public static void initialize(Context context) {
    }

    public static DownloadRequest.Builder download(String url, String dirPath, String fileName) {
        return new DownloadRequest.Builder(url, dirPath, fileName);
    }

    /** Stops the download with that id and deletes what it wrote; no callback follows. */
    public static void cancel(int downloadId) {
        DownloadRequest request = RUNNING.get(downloadId);
        if (request != null) {
            request.cancelled = true;
        }
    }

    static int nextId() {
        return NEXT_ID.getAndIncrement();
    }
}
