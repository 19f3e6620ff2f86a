// Stand-in for the GDT ad SDK (com.qq.e, not served on Maven Central): the requested size of a native ad.
package com.qq.e.ads.nativ;

/**
 * Width and height of a native express ad, in dp or one of the constants.
 */
public class ADSize {

    /** Fill the container's width. */
    public static final int FULL_WIDTH = -1;
    /** Height follows the content. */
    public static final int AUTO_HEIGHT = -2;

    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
