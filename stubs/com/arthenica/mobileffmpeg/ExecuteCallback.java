// Stand-in for mobile-ffmpeg 4.4 (not served here): hands the arguments on to the system's ffmpeg
// and reports its log lines, its progress and its return code on the main thread.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
