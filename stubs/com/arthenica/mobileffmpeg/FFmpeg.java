// Stand-in for mobile-ffmpeg 4.4 (not served here): hands the arguments on to the system's ffmpeg
// and reports its log lines, its progress and its return code on the main thread.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {
    private static final AtomicLong NEXT_ID = new AtomicLong(3000);
    private static final Map<Long, Execution> RUNNING = new ConcurrentHashMap<>();
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d\\d):(\\d\\d)\\.(\\d+)");

    private static class Execution {
        Process process;
        boolean cancelled;
    }

    /**
     * Runs "ffmpeg <arguments>" (no shell) on a thread of its own and returns its execution id.
     * Each line it logs goes to the log callback, each "time=" progress line to the statistics
     * callback, and its exit code to the callback, RETURN_CODE_CANCEL when cancelled; all on the
     * main thread.
     */
    public static long executeAsync(String[] arguments, ExecuteCallback callback) {
        long id = NEXT_ID.getAndIncrement();
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        Execution execution = new Execution();
        RUNNING.put(id, execution);
        new Thread(() -> {
            int returnCode = 1;
            try {
                synchronized (execution) {
                    if (!execution.cancelled) {
                        execution.process = new ProcessBuilder(command).redirectErrorStream(true)
                                .redirectInput(new File("/dev/null")).start();
                    }
                }
                if (execution.process != null) {
                    readLog(execution.process.getInputStream());
                    returnCode = execution.process.waitFor();
                }
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
            RUNNING.remove(id);
            int code;
            synchronized (execution) {
                code = execution.cancelled ? Config.RETURN_CODE_CANCEL : returnCode;
            }
            onMain(() -> callback.apply(id, code));
        }, "ffmpeg-" + id).start();
        return id;
    }

    /** Kills the execution with that id if it still runs; its callback then gets RETURN_CODE_CANCEL. */
    public static void cancel(long executionId) {
        Execution execution = RUNNING.get(executionId);
        if (execution != null) {
            synchronized (execution) {
                execution.cancelled = true;
                if (execution.process != null) {
                    execution.process.destroyForcibly();
                }
            }
        }
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Splits the output at line feeds and carriage returns (ffmpeg ends its progress lines with the latter). */
    private static void readLog(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        do {
            c = in.read();
            if (c != '\n' && c != '\r' && c != -1) {
                line.write(c);
            } else if (line.size() > 0) {
                report(new String(line.toByteArray(), StandardCharsets.UTF_8));
                line.reset();
            }
        } while (c != -1);
    }

    private static void report(String text) {
        LogCallback logCallback = Config.logCallback;
        if (logCallback != null) {
            onMain(() -> logCallback.apply(new LogMessage(text)));
        }
        Matcher time = TIME.matcher(text);
        StatisticsCallback statisticsCallback = Config.statisticsCallback;
        if (statisticsCallback != null && time.find()) {
            long ms = ((Long.parseLong(time.group(1)) * 60 + Long.parseLong(time.group(2))) * 60
                    + Long.parseLong(time.group(3))) * 1000 + Long.parseLong((time.group(4) + "00").substring(0, 3));
            onMain(() -> statisticsCallback.apply(new Statistics(ms)));
        }
    }
}
