// Stand-in for TakePhoto (devio, not served on Maven Central): the images a pick returned.
package org.devio.takephoto.model;

import java.util.ArrayList;

/**
 * Result of a pick.
 */
public class TResult {

    private final ArrayList<TImage> images;

    public TResult(ArrayList<TImage> images) {
        this.images = images;
    }

    public ArrayList<TImage> getImages() {
        return images;
    }
}
