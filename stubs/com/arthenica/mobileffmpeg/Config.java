// Stand-in for mobile-ffmpeg 4.4 (not served here): hands the arguments on to the system's ffmpeg
// and reports its log lines, its progress and its return code on the main thread.
package com.arthenica.mobileffmpeg;

/** The return codes, the log tag and the global callbacks. */
public class Config {
    public static final String TAG = "mobile-ffmpeg";
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    static volatile LogCallback logCallback;
    static volatile StatisticsCallback statisticsCallback;

    /** Every later line that ffmpeg logs goes to this callback. */
    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    /** Every later progress line of ffmpeg goes to this callback as statistics. */
    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }
}
