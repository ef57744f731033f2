// Stand-in for mobile-ffmpeg 4.4 (not served here): hands the arguments on to the system's ffmpeg
// and reports its log lines, its progress and its return code on the main thread.
package com.arthenica.mobileffmpeg;

/** Progress of an execution: how much output time ffmpeg has written. */
public class Statistics {
    private final long time;

    Statistics(long time) {
        this.time = time;
    }

    /** Milliseconds of output processed. */
    public long getTime() {
        return time;
    }
}
