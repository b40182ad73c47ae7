package cn.m4399.operate;

import android.view.View;

/**
 * A row of a TemplateListAdapter: it makes its view once, keeps it in the view's tag, and binds
 * each item to it.
 */
public abstract class BaseItemHolder<M> {
    View createView(int layoutId) {
        View view = SdkCore.inflateLayout(layoutId);
        // The tag lets an adapter get the holder back from a reused view.
        view.setTag(this);
        initView(view);
        return view;
    }

    void bind(int position, M model) {
        bindData(position, model);
    }

    protected abstract void initView(View view);

    protected abstract void bindData(int position, M model);
}
