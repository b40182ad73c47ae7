/*
 * Builds one child view per adapter item and connects selection and clicks to them. setAdapter
 * links the adapter back to this layout, so a later setSelectedList on the adapter refreshes the
 * views. Each tag's click reports the position it was built for.
 */
package cn.m4399.operate.recharge.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A FlowLayout of tags made by a TagAdapter; the selected tags show as selected and a tap on a tag
 * goes to the OnTagClickListener.
 */
public class FlowTagLayout extends FlowLayout {
    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter<?> adapter;
    private OnTagClickListener listener;

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        // This back-link is what lets TagAdapter.setSelectedList call showSelection later.
        adapter.layout = this;
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Tags are built once per setAdapter call; the views change only when setAdapter runs
            // again.
            addView(makeTag(adapter, i));
        }
        // Shows any selection the adapter was given before it was attached.
        showSelection();
    }

    private <T> View makeTag(TagAdapter<T> adapter, final int position) {
        final View tag = adapter.getView(this, position, adapter.getItem(position));
        tag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener is read at click time, so one set after setAdapter still gets
                    // the clicks; its boolean result is not used here.
                    listener.onTagClick(tag, position, FlowTagLayout.this);
                }
            }
        });
        return tag;
    }

    void showSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            // Child i is taken as adapter position i, which holds because setAdapter adds one view
            // per item, in order.
            getChildAt(i).setSelected(adapter.isSelected(i));
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }
}
