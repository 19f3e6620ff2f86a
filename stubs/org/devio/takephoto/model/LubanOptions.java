// Stand-in for TakePhoto (devio, not served on Maven Central): size limits for compressing a picked image.
package org.devio.takephoto.model;

/**
 * Largest width, height (px) and file size (bytes) a compressed image may have.
 */
public class LubanOptions {

    private int maxWidth;
    private int maxHeight;
    private int maxSize;

    public static class Builder {
        private final LubanOptions options = new LubanOptions();

        public Builder setMaxWidth(int maxWidth) {
            options.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(int maxHeight) {
            options.maxHeight = maxHeight;
            return this;
        }

        public Builder setMaxSize(int maxSize) {
            options.maxSize = maxSize;
            return this;
        }

        public LubanOptions create() {
            return options;
        }
    }
}
