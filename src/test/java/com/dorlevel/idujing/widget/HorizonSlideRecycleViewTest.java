/*
 * Places a HorizonSlideRecycleView in a bare Robolectric activity, with a horizontal
 * LinearLayoutManager and a 20-item adapter of fixed-size rows. It switches snapping on and then
 * off, and checks that the list still scrolls by a positive offset. The 600-pixel-wide container
 * shows only part of the rows, so there is content past the viewport to scroll into.
 */
package com.dorlevel.idujing.widget;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlevel.idujing.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The horizontal list that can snap its centre child. */
@RunWith(RobolectricTestRunner.class)
public class HorizonSlideRecycleViewTest {

    @Test
    public void withSnapTurnedOffTheListScrolls() {
        AppRun.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HorizonSlideRecycleView list = new HorizonSlideRecycleView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // Each row is 200 by 100 px, so 20 rows make 4000 px of content against a 600 px
                // container.
                row.setLayoutParams(new RecyclerView.LayoutParams(200, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("第" + position + "课");
            }

            @Override
            public int getItemCount() {
                return 20;
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(600, 100));
        // Enabling and then disabling means the check runs on the state a disable leaves after an
        // enable.
        list.setSnapEnabled(true);
        list.setSnapEnabled(false);
        // Lets the layout pass run before the scroll, or there would be no laid-out children to
        // scroll.
        AppRun.idle(100);

        list.scrollBy(300, 0);
        // Any positive offset passes; the exact distance is not checked.
        assertTrue(list.computeHorizontalScrollOffset() > 0);
    }
}
