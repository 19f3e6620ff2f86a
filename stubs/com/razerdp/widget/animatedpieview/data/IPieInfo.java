// Stand-in for AnimatedPieView (razerdp, not served on Maven Central): one slice of a pie chart.
package com.razerdp.widget.animatedpieview.data;

/**
 * A pie slice: its value, colour and label.
 */
public interface IPieInfo {
    double getValue();

    int getColor();

    String getDesc();
}
