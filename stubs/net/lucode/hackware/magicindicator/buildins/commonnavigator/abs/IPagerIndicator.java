// Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), not the real library:
// a small working replacement - a row of tab titles over a line that follows the ViewPager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/**
 * The mark under the selected title (a View laid over the titles).
 */
public interface IPagerIndicator {

    /**
     * Where the titles are, in the indicator's coordinates.
     */
    void onPositionDataProvide(List<Rect> titleBounds);

    void onPageScrolled(int position, float positionOffset);
}
