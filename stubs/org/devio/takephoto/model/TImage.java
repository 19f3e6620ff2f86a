// Stand-in for TakePhoto (devio, not served on Maven Central): one picked image file.
package org.devio.takephoto.model;

/**
 * A picked image: where it came from and its file paths.
 */
public class TImage {

    /** Source of an image. */
    public enum FromType {
        CAMERA, OTHER
    }

    private final String originalPath;
    private final String compressPath;
    private final FromType fromType;

    public TImage(String originalPath, String compressPath, FromType fromType) {
        this.originalPath = originalPath;
        this.compressPath = compressPath;
        this.fromType = fromType;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public FromType getFromType() {
        return fromType;
    }
}
