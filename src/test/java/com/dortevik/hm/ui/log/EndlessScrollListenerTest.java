/*
 * Checks that an EndlessScrollListener subclass calls onLoadMore once a 100-row RecyclerView is
 * scrolled to its end, but not while it is near its start. The test builds a real list with
 * fixed-height rows under Robolectric and attaches the listener. It then scrolls twice, draining
 * the main looper after each step so that layout and scroll callbacks run before the load count is
 * checked.
 */
package com.dortevik.hm.ui.log;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EndlessScrollListenerTest {

    /**
     * Counts onLoadMore calls; JUnit makes a new test instance per test, so the count starts at
     * zero.
     */
    private int loads;

    @Test
    public void loadsOnlyWithinFiveRowsOfTheEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // A fixed 50-pixel row height makes each scroll bring a predictable number of rows
                // into view.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                // With 100 rows, row 10 is far from the end and row 99 is the last.
                return 100;
            }
        });
        list.addOnScrollListener(new EndlessScrollListener() {
            @Override
            protected void onScrollUpdate() {
            }

            @Override
            protected void onLoadMore() {
                loads++;
            }
        });
        activity.setContentView(list);
        // Idling runs the first layout pass so the list has children before any scroll.
        shadowOf(Looper.getMainLooper()).idle();

        list.scrollToPosition(10);
        shadowOf(Looper.getMainLooper()).idle();
        // At row 10, about 90 rows remain below the view, so no load is requested yet.
        assertEquals(0, loads);

        list.scrollToPosition(99);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one load: a second call during the same scroll would make this 2.
        assertEquals(1, loads);
    }
}
