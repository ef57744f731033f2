// Stand-in for EasyImage 3.x (not served here): opens the system image picker and copies the
// picked images into the app's cache, under the folder name, for the callbacks.
package pl.aprilapps.easyphotopicker;

import java.io.File;

/** A picked image, copied to a file of its own. */
public class MediaFile {
    private final File file;

    MediaFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
