/*
 * Builds a horizontally scrolling tab row with one tab per menu entry, each a custom TextView
 * styled from app resources with a typeface loaded from an asset font. The public setItems
 * collects the Menu titles and hands them to the private array overload, which adds the tabs and
 * selects the one at defaultPosition. setSelectedTabPosition selects an existing tab by index.
 * Existing tabs are not removed, so a second setItems call appends to the row.
 */
package com.norvatia.shop29cm.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.data.Menu;
import com.norvatia.shop29cm.util.AssetTypeface;

import java.util.List;

public class SubMenuTabLayout extends TabLayout{
    public SubMenuTabLayout(Context context) {
        super(context);
        init();
    }

    public SubMenuTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SubMenuTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTabMode(MODE_SCROLLABLE);
    }


    /**
     * Returns false and adds nothing for a null or empty list; otherwise the titles keep the list
     * order.
     */
    public boolean setItems(List<Menu> menuList, int defaultPosition) {
        if(menuList == null || menuList.isEmpty()) {
            return false;
        }

        String[] arr = new String[menuList.size()];
        for(int i = 0; i < menuList.size(); i++) {
            arr[i] = menuList.get(i).title;
        }

        setItems(arr, defaultPosition);
        return true;
    }

    /**
     * An index outside 0..getTabCount()-1 returns false and leaves the current selection
     * unchanged.
     */
    public boolean setSelectedTabPosition(int position) {
        if(position >= 0 && position < getTabCount()) {
            final Tab tab = getTabAt(position);
            tab.select();
            return true;
        }
        return false;
    }

    private void setItems(String[] items, int defaultPosition) {
        // Loaded once and shared by every tab created in this call.
        Typeface typeface = AssetTypeface.getInit().getTypeface(getContext(), "fonts/Campton_Medium.otf");
        for (int i = 0; i < items.length; i++) {
            TextView textView =new TextView(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            textView.setTextAppearance(getContext(), R.style.common_top_menu_groups);
            textView.setBackgroundResource(R.drawable.tab_menu_bg);

            textView.setText(items[i]);
            textView.setTypeface(typeface);

            // Only the tab whose index equals defaultPosition is added as selected.
            addTab(newTab().setCustomView(textView), i == defaultPosition);
        }
    }
}
