/*
 * Holds the items and the selected positions for a FlowTagLayout. The layout asks it for views and
 * selection state, and it calls the layout back when the selection changes.
 */
package cn.m4399.operate.recharge.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the tags of a FlowTagLayout from a list and keeps which of them are selected.
 */
public abstract class TagAdapter<T> {
    private final List<T> items;
    /**
     * Holds boxed positions; isSelected compares by value, so a repeated position does no harm.
     */
    private final List<Integer> selected = new ArrayList<>();
    FlowTagLayout layout;

    public TagAdapter(List<T> items) {
        this.items = items;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    int getCount() {
        return items.size();
    }

    T getItem(int position) {
        return items.get(position);
    }

    boolean isSelected(int position) {
        return selected.contains(position);
    }

    /**
     * Replaces the whole selection, and a call with no arguments clears it. While the adapter is
     * not attached, layout is null, and the selection shows once setAdapter runs.
     */
    public void setSelectedList(int... positions) {
        selected.clear();
        for (int position : positions) {
            selected.add(position);
        }
        if (layout != null) {
            layout.showSelection();
        }
    }
}
