package cn.m4399.operate.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.FragmentFactory;

/**
 * A page of a BaseActivity, or a dialog: it inflates getLayoutId() into rootView and binds it in
 * initViews(). The title argument "AbsFragment.KEY_FRAGMENT_TITLE" is a String or a string id.
 */
public abstract class BaseFragment extends DialogFragment {
    protected View rootView;

    /**
     * Arguments are set before the fragment is added; they cannot be changed once it is added and
     * its state is saved.
     */
    public static BaseFragment create(Class<? extends BaseFragment> cls, Bundle args) {
        BaseFragment fragment = FragmentFactory.create(cls);
        fragment.setArguments(args);
        return fragment;
    }

    protected abstract int getLayoutId();

    /**
     * Reads what the page needs from its arguments before its views are built.
     */
    protected boolean shouldShow() {
        return true;
    }

    protected abstract void initViews();

    /**
     * True when the fragment took the back press itself.
     */
    public boolean interceptBack() {
        return false;
    }

    /**
     * Works only after onCreateView has set rootView.
     */
    protected View findView(int id) {
        return rootView.findViewById(id);
    }

    protected String getTitleText() {
        // Null when there are no arguments or no title among them.
        Object title = getArguments() != null ? getArguments().get("AbsFragment.KEY_FRAGMENT_TITLE") : null;
        if (title instanceof Integer) {
            return getString((Integer) title);
        }
        return (String) title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to its container.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        return rootView;
    }

    /**
     * Pops this page off the hosting activity, or finishes the activity at its first page.
     */
    protected void goBack() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        // The entry page is added without a back stack entry, so a count of 0 means this is the
        // first page.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            finishActivity();
        }
    }

    protected void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
