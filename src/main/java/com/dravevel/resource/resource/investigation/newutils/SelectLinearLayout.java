/*
 * Builds the bottom bar from a list of SubMenu2 items and keeps one highlighted. addMenus2
 * replaces all children with one equal-width icon-and-label column per menu. select recolors every
 * column, so it depends on child i matching menu i.
 */
package com.dravevel.resource.resource.investigation.newutils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dravevel.resource.resource.investigation.R;
import com.dravevel.resource.resource.investigation.bean.SubMenu2;

import java.util.List;

/** The bottom bar: one icon-and-name item per menu; a tap selects the item and reports its index. */
public class SelectLinearLayout extends LinearLayout {
    /**
     * Index highlighted after each rebuild; with fewer than three menus, no item is highlighted.
     */
    private static final int INITIAL = 2;

    public interface OnPageSelect {
        void onPageSelect(int which);
    }

    private List<SubMenu2> menus;
    private OnPageSelect onPageSelect;

    public SelectLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnPageSelect(OnPageSelect onPageSelect) {
        this.onPageSelect = onPageSelect;
    }

    public void addMenus2(List<SubMenu2> menus) {
        this.menus = menus;
        removeAllViews();
        // 24dp in pixels, e.g. 72 at density 3.0.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < menus.size(); i++) {
            final int which = i;
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER);
            // The icon stays empty until select sets it.
            item.addView(new ImageView(getContext()), new LayoutParams(size, size));
            TextView name = new TextView(getContext());
            name.setText(menus.get(i).getName());
            name.setTextSize(12);
            name.setGravity(Gravity.CENTER_HORIZONTAL);
            item.addView(name);
            item.setOnClickListener(v -> {
                select(which);
                if (onPageSelect != null) {
                    onPageSelect.onPageSelect(which);
                }
            });
            // Width 0 with weight 1 gives every item an equal share of the bar.
            addView(item, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // Only recolors; onPageSelect is not called for this initial choice.
        select(INITIAL);
    }

    /**
     * Child 0 of each item is the icon and child 1 is the label. The chosen item gets getIcon and
     * the main_selected color, and the others get getIcon2 and text_gray. addMenus2 must run
     * first.
     */
    private void select(int which) {
        for (int i = 0; i < menus.size(); i++) {
            ViewGroup item = (ViewGroup) getChildAt(i);
            SubMenu2 menu = menus.get(i);
            ((ImageView) item.getChildAt(0)).setImageResource(i == which ? menu.getIcon() : menu.getIcon2());
            ((TextView) item.getChildAt(1)).setTextColor(ContextCompat.getColor(getContext(),
                    i == which ? R.color.main_selected : R.color.text_gray));
        }
    }
}
