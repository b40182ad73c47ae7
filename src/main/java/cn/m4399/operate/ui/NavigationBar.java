/*
 * Wraps the navigation bar view group inside a page layout and sets its title, return and close
 * buttons and optional tool buttons. Each call returns the bar so calls can be chained.
 * EmptyNavigationBar stands in when no bar is wanted: it wraps a bare container and turns the
 * button calls into no-ops.
 */
package cn.m4399.operate.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceHelper;

public class NavigationBar {
    private final ViewGroup navigationBar;

    public NavigationBar(View root) {
        navigationBar = (ViewGroup) root.findViewById(ResourceHelper.getViewId("m4399_navigation_bar"));
    }

    /**
     * The tools stub is replaced when inflated, so each bar can hold only one tools layout from
     * addTool or addTools.
     */
    private View inflateTools(int layout) {
        ViewStub stub = (ViewStub) navigationBar.findViewById(ResourceHelper.getViewId("m4399_nav_tools_container"));
        stub.setLayoutResource(layout);

        return stub.inflate();
    }

    public NavigationBar hideCloseButton() {
        // A missing close view is tolerated here, unlike in setCloseListener and
        // setReturnListener, which need the view to exist.
        View close = navigationBar.findViewById(ResourceHelper.getViewId("m4399_nav_close"));
        if (close != null) {
            close.setVisibility(View.GONE);
        }

        return this;
    }

    public NavigationBar addTool(int toolLayoutId, View.OnClickListener listener) {
        inflateTools(toolLayoutId).setOnClickListener(listener);

        return this;
    }

    public NavigationBar addTools(int toolLayoutId, ToolItem... items) {
        View container = inflateTools(toolLayoutId);
        // Items whose id is not found in the inflated tools layout are skipped.
        for (ToolItem item : items) {
            View tool = container.findViewById(item.id);
            if (tool != null) {
                tool.setOnClickListener(item.listener);
            }
        }

        return this;
    }

    public NavigationBar setReturnListener(View.OnClickListener listener) {
        View back = navigationBar.findViewById(ResourceHelper.getViewId("m4399_nav_return"));
        back.setOnClickListener(listener);

        return this;
    }

    public NavigationBar setTitle(Object titleHolder) {
        TextView title = (TextView) navigationBar.findViewById(ResourceHelper.getViewId("m4399_nav_title"));

        // Load title from passed.
        if (titleHolder instanceof Integer) {
            // An Integer is taken as a string resource id and a String is shown as text; null or
            // any other type leaves the title unchanged.
            title.setText((int) titleHolder);
        } else if (titleHolder instanceof String) {
            title.setText(String.valueOf(titleHolder));
        }

        return this;
    }

    public NavigationBar setCloseListener(View.OnClickListener listener) {
        View close = navigationBar.findViewById(ResourceHelper.getViewId("m4399_nav_close"));
        // Showing the close button here undoes hideCloseButton.
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(listener);

        return this;
    }

    static class EmptyNavigationBar extends NavigationBar {
        public EmptyNavigationBar(Context context) {
            // findViewById matches a view's own id, so the container given the bar id becomes the
            // wrapped group itself.
            super(createLayout(context));
        }

        private static ViewGroup createLayout(Context context) {
            RelativeLayout container = new RelativeLayout(context);
            container.setId(ResourceHelper.getViewId("m4399_navigation_bar"));

            return container;
        }

        /**
         * The bare container has no buttons, so these overrides skip lookups that would find
         * nothing.
         */
        @Override
        public NavigationBar hideCloseButton() {
            return this;
        }

        @Override
        public NavigationBar setReturnListener(View.OnClickListener listener) {
            return this;
        }

        @Override
        public NavigationBar setCloseListener(View.OnClickListener listener) {
            return this;
        }
    }

    public static class ToolItem {
        /**
         * Resolved inside the tools layout inflated by addTools.
         */
        final int id;
        final View.OnClickListener listener;

        public ToolItem(int id, View.OnClickListener listener) {
            this.id = id;
            this.listener = listener;
        }
    }
}
