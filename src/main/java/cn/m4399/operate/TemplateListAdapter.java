/*
 * Adapter for a list view whose rows are drawn by holder classes. For a new row, FragmentFactory
 * creates a holder from viewClass, and the holder builds the view from layoutId. A recycled row
 * reuses the holder stored in its view's tag. Each row's holder binds the item at its position.
 * The optional filter decides which rows are enabled, and disabled rows are faded.
 */
package cn.m4399.operate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

public class TemplateListAdapter<M> extends BaseAdapter {
    private final List<M> items;
    private final Class<? extends BaseItemHolder<M>> viewClass;
    private final int layoutId;
    private Predicate<M> filter;

    public TemplateListAdapter(AbsListView listView, List<M> items,
                                    Class<? extends BaseItemHolder<M>> viewClass,
                               int layoutId) {
        this.items = items;
        this.viewClass = viewClass;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public M getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseItemHolder<M> item = null;

        // For a new row, the holder both creates the view and is the object later read back from
        // the view's tag on reuse.
        if (convertView == null) {
            item = FragmentFactory.create(viewClass);
            if (item != null) {
                convertView = item.createView(layoutId);
            }
        } else {
            Object tag = convertView.getTag();
            // A recycled view whose tag is not a viewClass holder is returned without being bound.
            if (viewClass.isInstance(tag)) {
                item = viewClass.cast(tag);
            }
        }

        if (item != null) {
            // Set the selective alpha
            convertView.setAlpha(isEnabled(position) ? 1.0f : 0.5f);
            // With no filter every row is enabled; rows failing the filter get alpha 0.5 and
            // ignore clicks.
            convertView.setEnabled(isEnabled(position));

            // Set the check boxes when selection mode is enabled.
            boolean checked =
                    ((AbsListView) parent).getCheckedItemPosition() == position;
            // parent must be an AbsListView. With position 2 checked, only row 2's container is
            // marked selected.
            View view = convertView.findViewById(ResourceHelper.getViewId("m4399_item_view_container"));
            if (view != null) {
                view.setSelected(checked);
            }

            // Binding runs on every getView call, so a recycled holder always shows the item at
            // its current position.
            item.bind(position, getItem(position));
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return filter == null || filter.test(getItem(position));
    }
}
