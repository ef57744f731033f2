// Stand-in for PRDownloader (not served here): a real http(s)/file download on a background
// thread, with progress and cancel, reporting on the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/** One download of url into dirPath/fileName. */
public class DownloadRequest {
    private final String url;
    private final File file;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnProgressListener onProgressListener;
    volatile boolean cancelled;

    public static class Builder {
        private final String url, dirPath, fileName;

        Builder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, new File(dirPath, fileName));
        }
    }

    private DownloadRequest(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    /**
     * Starts the download on its own thread and returns its id. Progress (when the length is
     * known, once per percent) and the outcome are delivered on the main thread; a failed or
     * cancelled download leaves no file behind.
     */
    public int start(OnDownloadListener listener) {
        int id = PRDownloader.nextId();
        PRDownloader.RUNNING.put(id, this);
        new Thread(() -> {
            try {
                fetch();
                if (!cancelled) {
                    main.post(listener::onDownloadComplete);
                }
            } catch (IOException | RuntimeException e) {
                file.delete();
                if (!cancelled) {
                    main.post(() -> listener.onError(new Error(e)));
                }
            } finally {
                PRDownloader.RUNNING.remove(id);
            }
        }, "PRDownloader-" + id).start();
        return id;
    }

    private void fetch() throws IOException {
        URLConnection connection = new URL(url).openConnection();
        if (connection instanceof HttpURLConnection) {
            int code = ((HttpURLConnection) connection).getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url);
            }
        }
        long total = connection.getContentLengthLong();
        file.getParentFile().mkdirs();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long current = 0, reported = -1;
            for (int n; (n = in.read(buffer)) != -1; ) {
                if (cancelled) {
                    break;
                }
                out.write(buffer, 0, n);
                current += n;
                if (onProgressListener != null && total > 0 && current * 100 / total != reported) {
                    reported = current * 100 / total;
                    Progress progress = new Progress(current, total);
                    main.post(() -> onProgressListener.onProgress(progress));
                }
            }
        }
        if (cancelled) {
            file.delete();
        }
    }
}
