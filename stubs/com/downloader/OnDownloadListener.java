// Stand-in for PRDownloader (not served here): a real http(s)/file download on a background
// thread, with progress and cancel, reporting on the main thread.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
