// Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), not the real library:
// a small working replacement - a row of tab titles over a line that follows the ViewPager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * A tab title (a View).
 */
public interface IPagerTitleView {

    /**
     * @param percent how far this title is the selected one: 1 selected, 0 not, between while the
     *                pager scrolls
     */
    void onSelectedPercent(float percent);
}
