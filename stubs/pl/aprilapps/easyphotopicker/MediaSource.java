// Stand-in for EasyImage 3.x (not served here): opens the system image picker and copies the
// picked images into the app's cache, under the folder name, for the callbacks.
package pl.aprilapps.easyphotopicker;

/** Where the images came from: only the gallery picker is opened. */
public enum MediaSource {
    GALLERY
}
