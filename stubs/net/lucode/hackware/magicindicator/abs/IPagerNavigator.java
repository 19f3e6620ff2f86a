// Stand-in for MagicIndicator (hackware, not served on Maven Central): a navigator that follows a pager.
package net.lucode.hackware.magicindicator.abs;

/**
 * Receives the pager callbacks a MagicIndicator forwards.
 */
public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
