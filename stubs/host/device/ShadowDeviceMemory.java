/*
 * Stand-in for the part of Android that reports memory (ActivityManager's getMemoryInfo and
 * getProcessMemoryInfo), which Robolectric leaves empty. It reads this machine's figures: the
 * total and available memory from /proc/meminfo, and this process's own from /proc/self/status, in
 * kB: resident set as PSS, anonymous pages as private dirty, file and shared pages as shared dirty.
 */
package device;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

@Implements(ActivityManager.class)
public class ShadowDeviceMemory extends ShadowActivityManager {

    @Implementation
    protected void getMemoryInfo(ActivityManager.MemoryInfo outInfo) {
        Map<String, Long> meminfo = readKb("/proc/meminfo");
        // Only totalMem and availMem are filled; threshold and lowMemory stay as outInfo had them,
        // where Android sets them too.
        outInfo.totalMem = meminfo.getOrDefault("MemTotal", 0L) * 1024;
        outInfo.availMem = meminfo.getOrDefault("MemAvailable", 0L) * 1024;
    }

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Map<String, Long> status = readKb("/proc/self/status");
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        // Each pid gets this process's figures, in the other fields only; Android reads every
        // pid's own memory.
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            infos[i].otherPss = status.getOrDefault("VmRSS", 0L).intValue();
            infos[i].otherPrivateDirty = status.getOrDefault("RssAnon", 0L).intValue();
            infos[i].otherSharedDirty = (int) (status.getOrDefault("RssFile", 0L) + status.getOrDefault("RssShmem", 0L));
        }
        return infos;
    }

    private static Map<String, Long> readKb(String path) {
        Map<String, Long> values = new HashMap<>();
        try {
            for (String line : Files.readAllLines(Paths.get(path))) {
                String[] pair = line.split(":\\s+");
                if (pair.length == 2 && pair[1].endsWith(" kB")) {
                    values.put(pair[0], Long.parseLong(pair[1].replace(" kB", "").trim()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return values;
    }
}
