package brameza.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;

/**
 * Finds removable storage in the system's mount table.
 */
public class ExternalStorage {
    private static final String MOUNT_TABLE = "/proc/mounts";
    private static final String REMOVABLE_MOUNT_PREFIX = "/mnt/media_rw/";

    /**
     * The mount points of removable volumes, such as "/mnt/media_rw/ABCD-1234"; empty where there
     * are none or the table cannot be read.
     */
    public static HashSet<String> getExternalMounts() {
        HashSet<String> mounts = new HashSet<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(MOUNT_TABLE))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A line reads: device, mount point, type, options, ...
                String[] fields = line.split(" ");
                if (fields.length > 1 && fields[1].startsWith(REMOVABLE_MOUNT_PREFIX)) {
                    mounts.add(fields[1]);
                }
            }
        } catch (IOException e) {
            Log.e("CameraApp", "mount table not read: " + e);
        }
        return mounts;
    }
}
