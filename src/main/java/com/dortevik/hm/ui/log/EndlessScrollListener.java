/*
 * Scroll listener for a RecyclerView with a linear layout that asks its subclass for another page
 * once the user scrolls within five items of the end, calling onScrollUpdate first on every
 * scroll. A loading flag blocks repeat requests until the first visible item moves further down
 * than the last recorded one; reset and resetLoading set that flag again from outside.
 */
package com.dortevik.hm.ui.log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener
{

    private int lastFirstVisibleItem = 0;
    private boolean loading = true;


    @Override
    public void onScrolled(final RecyclerView view, final int dx, final int dy)
    {
        super.onScrolled(view, dx, dy);
        onScrollUpdate();
        // The cast requires a LinearLayoutManager; any other layout manager throws
        // ClassCastException.
        final LinearLayoutManager lm = (LinearLayoutManager)view.getLayoutManager();

        final int firstVisibleItem = lm.findFirstVisibleItemPosition();
        final int visibleItemCount = lm.getChildCount();
        final int totalItemCount = lm.getItemCount();

        if (firstVisibleItem < lastFirstVisibleItem)
        {
            lastFirstVisibleItem = firstVisibleItem;
            // Scrolling back to the top sets the flag, so no page is asked for until the user
            // scrolls down again.
            if (firstVisibleItem == 0)
            {
                loading = true;
            }
        }
        // Example: recorded 0 and first visible 3 clear the flag and record 3; with 10 children
        // and 18 items, 3+10+5 >= 18 then requests a page.
        if (loading && firstVisibleItem > lastFirstVisibleItem)
        {
            loading = false;
            lastFirstVisibleItem = firstVisibleItem;
        }

        // Request more items when within 5 items of the end
        if (!loading && firstVisibleItem + visibleItemCount + 5 >= totalItemCount)
        {

            loading = true;
            onLoadMore();
        }
    }

    protected abstract void onScrollUpdate();

    protected abstract void onLoadMore();


    public void resetLoading()
    {
        loading = true;
    }

    public void reset()
    {
        lastFirstVisibleItem = 0;
        loading = true;
    }
}
