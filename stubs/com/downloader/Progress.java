// Stand-in for PRDownloader (not served here): a real http(s)/file download on a background
// thread, with progress and cancel, reporting on the main thread.
package com.downloader;

/** Bytes written so far out of the announced length. */
public class Progress {
    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
