// Stand-in for PRDownloader (not served here): a real http(s)/file download on a background
// thread, with progress and cancel, reporting on the main thread.
package com.downloader;

/** Why a download failed: the exception that the connection or the file gave. */
public class Error {
    private final Throwable connectionException;

    Error(Throwable connectionException) {
        this.connectionException = connectionException;
    }

    public Throwable getConnectionException() {
        return connectionException;
    }
}
