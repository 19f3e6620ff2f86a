// Stand-in for TakePhoto (devio, not served on Maven Central): compression settings for picked images.
package org.devio.takephoto.compress;

import org.devio.takephoto.model.LubanOptions;

/**
 * How picked images are compressed, and whether the raw file is kept.
 */
public class CompressConfig {

    private final LubanOptions lubanOptions;
    private boolean reserveRaw;

    private CompressConfig(LubanOptions lubanOptions) {
        this.lubanOptions = lubanOptions;
    }

    public static CompressConfig ofLuban(LubanOptions options) {
        return new CompressConfig(options);
    }

    public void enableReserveRaw(boolean reserveRaw) {
        this.reserveRaw = reserveRaw;
    }
}
