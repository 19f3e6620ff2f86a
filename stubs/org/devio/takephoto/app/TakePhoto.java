// Stand-in for TakePhoto (devio, not served on Maven Central): the picking calls an activity makes.
package org.devio.takephoto.app;

import android.net.Uri;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TakePhotoOptions;

/**
 * Takes a photo or picks gallery images; the result goes to the activity's takeSuccess/takeFail.
 */
public interface TakePhoto {

    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    void setTakePhotoOptions(TakePhotoOptions options);

    /** Takes one photo, meant to be saved at {@code outPutUri}, and crops it. */
    void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options);

    /** Picks up to {@code limit} images and crops them. */
    void onPickMultipleWithCrop(int limit, CropOptions options);
}
