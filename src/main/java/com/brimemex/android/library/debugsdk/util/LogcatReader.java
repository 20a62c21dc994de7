/*
 * Dumps the most recent logcat lines of the current process through a logcat child process and
 * returns them as one string. On API 24 and newer, logcat filters by pid itself. On older versions
 * it reads extra lines and keeps only those containing the pid surrounded by spaces, which is how
 * the threadtime format prints the pid column. Failures are reported inside the returned text
 * instead of being thrown.
 */
package com.brimemex.android.library.debugsdk.util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LogcatReader {

    public static String readLogcat() {
        int myPid = android.os.Process.myPid();
        StringBuilder logcatOutput = new StringBuilder();
        boolean isPidCmdSupport = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        List<String> commandLine = new ArrayList<>();
        commandLine.add("/system/bin/logcat");
        // -d dumps the buffer and exits, so readLine reaches end of stream instead of blocking.
        commandLine.add("-d");
        commandLine.add("-v");
        commandLine.add("threadtime");
        String pidStr = Integer.toString(myPid);
        String pidSearchTerm = " " + pidStr + " ";
        double maxLines = 100;
        // Without --pid filtering, read a few more lines since other processes' lines get filtered out
        int lines = isPidCmdSupport ? (int) maxLines : (int) (1.2 * maxLines);
        commandLine.add("-t");
        commandLine.add(Integer.toString(lines));
        if (isPidCmdSupport) {
            commandLine.add("--pid");
            commandLine.add(pidStr);
        }
        BufferedReader reader = null;
        Process process = null;
        try {
            ProcessBuilder processBuilder = new ProcessBuilder().command(commandLine);
            process = processBuilder.start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (isPidCmdSupport || line.contains(pidSearchTerm)) {
                    logcatOutput.append(line);
                    logcatOutput.append("\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception message is appended after any lines already read, so callers find it
            // in the output rather than catching an exception.
            logcatOutput.append(e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            }
            // destroy ends the child process even when reading stopped early.
            if (process != null) {
                process.destroy();
            }
        }
        logcatOutput.append("\n");
        return logcatOutput.toString();
    }
}
