/*
 * Builds a horizontal strip of text tabs added one at a time, each taking an equal share of the
 * width. A tab's index is the child count at the moment it is added, so indexes follow the order
 * of addTab calls. Selection is only visual: setTabSelected restyles every child, and a tap
 * selects its tab before it calls the listener.
 */
package com.braralia.photoeditor.application.msl.demo.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braralia.photoeditor.application.R;

/**
 * A row of equal text tabs. Tapping a tab selects it (highlighted) and reports its index and
 * title to the OnTabClickListener.
 */
public class TabLayoutView extends LinearLayout {

    public interface OnTabClickListener {
        void onTabClick(int index, String title);
    }

    private OnTabClickListener onTabClickListener;

    public TabLayoutView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void addTab(final String title) {
        // Captured here so the click handler reports this tab's own position; for example, the
        // third addTab call gets 2.
        final int index = getChildCount();
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextColor(Color.WHITE);
        // Width 0 with weight 1 splits the row equally among all tabs.
        tab.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setTabSelected(index);
                if (onTabClickListener != null) {
                    onTabClickListener.onTabClick(index, title);
                }
            }
        });
        addView(tab);
    }

    public void setTabSelected(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == index);
            // 0 is a transparent background for every unselected tab.
            tab.setBackgroundColor(i == index ? getResources().getColor(R.color.extra_tab_selected, null) : 0);
            tab.setTextColor(i == index ? Color.BLACK : Color.WHITE);
        }
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }
}
