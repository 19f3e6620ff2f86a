// Stand-in for AnimatedPieView (razerdp, not served on Maven Central): the slices and drawing options of a pie chart.
package com.razerdp.widget.animatedpieview;

import com.razerdp.widget.animatedpieview.data.IPieInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Chainable settings for {@link AnimatedPieView}.
 */
public class AnimatedPieViewConfig {

    final List<IPieInfo> data = new ArrayList<>();
    final List<IPieInfo> autoDescs = new ArrayList<>();
    float startAngle = -90;
    boolean drawText;
    long duration = 1000;
    float textSize = 30;
    boolean strokeMode = true;

    /** Angle in degrees where the first slice starts (0 is three o'clock, clockwise). */
    public AnimatedPieViewConfig startAngle(float startAngle) {
        this.startAngle = startAngle;
        return this;
    }

    public AnimatedPieViewConfig addData(IPieInfo info) {
        return addData(info, false);
    }

    /** Adds a slice; {@code autoDesc} labels it with its percentage when it has no desc. */
    public AnimatedPieViewConfig addData(IPieInfo info, boolean autoDesc) {
        data.add(info);
        if (autoDesc) {
            autoDescs.add(info);
        }
        return this;
    }

    /** Whether each slice's label is drawn. */
    public AnimatedPieViewConfig drawText(boolean drawText) {
        this.drawText = drawText;
        return this;
    }

    /** Length of the opening animation in ms. */
    public AnimatedPieViewConfig duration(long duration) {
        this.duration = duration;
        return this;
    }

    /** Label size in px. */
    public AnimatedPieViewConfig textSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    /** True draws rings, false filled slices. */
    public AnimatedPieViewConfig strokeMode(boolean strokeMode) {
        this.strokeMode = strokeMode;
        return this;
    }
}
