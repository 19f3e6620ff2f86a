// Stand-in for AnimatedPieView (razerdp, not served on Maven Central): a plain pie slice.
package com.razerdp.widget.animatedpieview.data;

/**
 * A pie slice given by value, colour and label.
 */
public class SimplePieInfo implements IPieInfo {

    private final double value;
    private final int color;
    private final String desc;

    public SimplePieInfo(double value, int color, String desc) {
        this.value = value;
        this.color = color;
        this.desc = desc;
    }

    @Override
    public double getValue() {
        return value;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public String getDesc() {
        return desc;
    }
}
