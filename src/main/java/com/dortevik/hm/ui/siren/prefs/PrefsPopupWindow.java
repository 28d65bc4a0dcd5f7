/*
 * List popup anchored to a given view that shows string entries. Its width and offsets come from
 * dimension resources, and its height grows per entry up to a cap. showEntries only configures the
 * popup; it does not show it.
 */
package com.dortevik.hm.ui.siren.prefs;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.ListPopupWindow;

import com.dortevik.hm.R;

import java.util.List;

public final class PrefsPopupWindow extends ListPopupWindow {

    public PrefsPopupWindow(View anchorView) {
        super(anchorView.getContext());
        setAnchorView(anchorView);
    }

    /**
     * Adds one item height per entry and stops at the cap, e.g. 48 px items with a 200 px cap give
     * 144 for three entries and 200 for five; zero entries give 0.
     */
    private int calculateHeight(int itemsCount, Context context) {
        Resources res = context.getResources();
        int itemHeight = res.getDimensionPixelSize(R.dimen.popup_list_dialog_item_height);
        int maxHeight = res.getDimensionPixelSize(R.dimen.popup_list_dialog_height);
        int height = 0;

        for (int i = 0; i < itemsCount; i++) {
            height += itemHeight;
            if (height > maxHeight) {
                return maxHeight;
            }
        }

        return height;
    }

    public void showEntries(List<String> entries, Context context) {
        setAdapter(new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_1,
                entries));

        Resources res = context.getResources();
        setWidth(res.getDimensionPixelSize(R.dimen.popup_list_dialog_width));
        setHeight(calculateHeight(entries.size(), context));
        setHorizontalOffset(res.getDimensionPixelSize(R.dimen.popup_list_dialog_hor_offset));
        setVerticalOffset(res.getDimensionPixelSize(R.dimen.popup_list_dialog_ver_offset));
    }

}
