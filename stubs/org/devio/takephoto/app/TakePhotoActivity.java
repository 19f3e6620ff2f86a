// Stand-in for TakePhoto (devio, not served on Maven Central; a camera/gallery library): picks hand back image files from the folder named by the system property "takephoto.dir" (default: the app's external Pictures dir), uncropped and uncompressed.
package org.devio.takephoto.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Activity that offers {@link #getTakePhoto()} and receives its results.
 */
public class TakePhotoActivity extends Activity {

    private TakePhoto takePhoto;

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new FolderTakePhoto();
        }
        return takePhoto;
    }

    /** Called with the picked images. */
    public void takeSuccess(TResult result) {
    }

    /** Called when nothing could be picked. */
    public void takeFail(TResult result, String msg) {
    }

    /** Called when the user backs out of a pick. */
    public void takeCancel() {
    }

    /** The image files in the source folder, newest first. */
    private List<File> sourceImages() {
        String dir = System.getProperty("takephoto.dir");
        File folder = TextUtils.isEmpty(dir) ? getExternalFilesDir(Environment.DIRECTORY_PICTURES) : new File(dir);
        File[] files = folder == null ? null : folder.listFiles();
        List<File> images = new ArrayList<>();
        if (files == null) {
            return images;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isFile() && file.length() > 0 && name.matches(".*\\.(jpe?g|png|webp|gif|bmp)")) {
                images.add(file);
            }
        }
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return images;
    }

    /** Hands up to {@code limit} source images to takeSuccess, or calls takeFail when there are none. */
    private void deliver(int limit, TImage.FromType fromType) {
        List<File> files = sourceImages();
        final ArrayList<TImage> images = new ArrayList<>();
        for (File file : files.subList(0, Math.min(Math.max(limit, 0), files.size()))) {
            images.add(new TImage(file.getPath(), file.getPath(), fromType));
        }
        // A pick returns later, like the result of the camera or gallery screen.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (images.isEmpty()) {
                    takeFail(new TResult(images), "no image found");
                } else {
                    takeSuccess(new TResult(images));
                }
            }
        });
    }

    /** TakePhoto that reads the source folder instead of a camera or gallery. */
    private class FolderTakePhoto implements TakePhoto {
        @Override
        public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        }

        @Override
        public void setTakePhotoOptions(TakePhotoOptions options) {
        }

        @Override
        public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
            deliver(1, TImage.FromType.CAMERA);
        }

        @Override
        public void onPickMultipleWithCrop(int limit, CropOptions options) {
            deliver(limit, TImage.FromType.OTHER);
        }
    }
}
