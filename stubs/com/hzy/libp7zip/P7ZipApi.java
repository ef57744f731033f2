// Stand-in for libp7zip (not served here): runs the 7z extract command that the callers build
// ("7z x 'archive' '-oFOLDER'") with java.util.zip, on the calling thread.
package com.hzy.libp7zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class P7ZipApi {
    private static final int OK = 0, FATAL_ERROR = 2, COMMAND_LINE_ERROR = 7;

    /**
     * Extracts the archive with its folders into the -o folder (the current one without it),
     * overwriting files. Returns 0 on success, 2 when the archive is bad or can't be written out
     * (a bad archive extracts nothing: every entry is checked first), 7 for a command other than x.
     */
    public static int executeCommand(String command) {
        List<String> args = split(command);
        String archive = null, outDir = ".";
        for (String arg : args.subList(Math.min(2, args.size()), args.size())) {
            if (arg.startsWith("-o")) {
                outDir = arg.substring(2);
            } else if (!arg.startsWith("-")) {
                archive = arg;
            }
        }
        if (args.size() < 3 || !args.get(0).equals("7z") || !args.get(1).equals("x") || archive == null) {
            return COMMAND_LINE_ERROR;
        }
        try (ZipFile zip = new ZipFile(archive)) {
            byte[] buffer = new byte[8192];
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                CRC32 crc = new CRC32();
                try (InputStream in = zip.getInputStream(entry)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        crc.update(buffer, 0, n);
                    }
                }
                if (!entry.isDirectory() && crc.getValue() != entry.getCrc()) {
                    throw new IOException("CRC error in " + entry.getName());
                }
            }
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                File target = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return OK;
        } catch (IOException e) {
            return FATAL_ERROR;
        }
    }

    /** Splits at spaces outside single or double quotes, dropping the quotes. */
    private static List<String> split(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder arg = null;
        char quote = 0;
        for (char c : command.toCharArray()) {
            if (quote != 0 && c == quote) {
                quote = 0;
            } else if (quote == 0 && (c == '\'' || c == '"')) {
                quote = c;
                arg = arg == null ? new StringBuilder() : arg;
            } else if (quote == 0 && Character.isWhitespace(c)) {
                if (arg != null) {
                    args.add(arg.toString());
                }
                arg = null;
            } else {
                arg = (arg == null ? new StringBuilder() : arg).append(c);
            }
        }
        if (arg != null) {
            args.add(arg.toString());
        }
        return args;
    }
}
