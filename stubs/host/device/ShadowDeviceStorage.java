/*
 * Stand-in for the device's shared storage: Robolectric gives apps no OBB folder, so this puts it
 * where Android does, Android/obb/<package> under the external storage folder.
 */
package device;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@Implements(Environment.class)
public class ShadowDeviceStorage extends ShadowEnvironment {

    @Implementation
    protected static File[] buildExternalStorageAppObbDirs(String packageName) {
        // One folder only; Android gives one per external storage volume.
        return new File[] {new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName)};
    }
}
