// Stand-in for EasyImage 3.x (not served here): opens the system image picker and copies the
// picked images into the app's cache, under the folder name, for the callbacks.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class EasyImage {
    /** The request code of the picker that openGallery starts. */
    private static final int REQUEST_GALLERY = 7459;

    private final boolean copyImagesToPublicGalleryFolder;
    private final String folderName;
    private final boolean allowMultiple;

    public interface Callbacks {
        void onMediaFilesPicked(MediaFile[] imageFiles, MediaSource source);

        void onImagePickerError(Throwable error, MediaSource source);

        void onCanceled(MediaSource source);
    }

    public static class Builder {
        private boolean copyImagesToPublicGalleryFolder;
        private String folderName = "EasyImage";
        private boolean allowMultiple;

        public Builder(Context context) {
        }

        public Builder setCopyImagesToPublicGalleryFolder(boolean copy) {
            copyImagesToPublicGalleryFolder = copy;
            return this;
        }

        public Builder setFolderName(String folderName) {
            this.folderName = folderName;
            return this;
        }

        public Builder allowMultiple(boolean allowMultiple) {
            this.allowMultiple = allowMultiple;
            return this;
        }

        public EasyImage build() {
            return new EasyImage(copyImagesToPublicGalleryFolder, folderName, allowMultiple);
        }
    }

    private EasyImage(boolean copyImagesToPublicGalleryFolder, String folderName, boolean allowMultiple) {
        this.copyImagesToPublicGalleryFolder = copyImagesToPublicGalleryFolder;
        this.folderName = folderName;
        this.allowMultiple = allowMultiple;
    }

    public void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * Handles the result of openGallery's picker (other request codes are left alone): copies
     * each picked image to <cache>/<folder name>/ and hands the copies on, or reports a cancel or
     * the failure.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode != REQUEST_GALLERY) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(MediaSource.GALLERY);
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        MediaFile[] files = new MediaFile[uris.size()];
        try {
            File folder = new File(activity.getCacheDir(), folderName);
            folder.mkdirs();
            for (int i = 0; i < files.length; i++) {
                File file = File.createTempFile("picked_", ".jpg", folder);
                try (InputStream in = activity.getContentResolver().openInputStream(uris.get(i));
                     OutputStream out = new FileOutputStream(file)) {
                    if (in == null) {
                        throw new IOException("can't read " + uris.get(i));
                    }
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                if (copyImagesToPublicGalleryFolder) {
                    File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
                    gallery.mkdirs();
                    Files.copy(file.toPath(), new File(gallery, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                files[i] = new MediaFile(file);
            }
        } catch (IOException | RuntimeException e) {
            callbacks.onImagePickerError(e, MediaSource.GALLERY);
            return;
        }
        callbacks.onMediaFilesPicked(files, MediaSource.GALLERY);
    }
}
