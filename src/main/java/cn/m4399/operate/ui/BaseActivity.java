/*
 * ActivityBuilder packs a fragment class name and an argument bundle into an intent for a chosen
 * host class. onCreate reads both back, builds a bare FrameLayout in code and instantiates that
 * fragment into it. The container id is resolved by resource name on each use, so the view and
 * every fragment transaction address the same container. The two extra keys are private constants,
 * written only by ActivityBuilder and read only in onCreate.
 */
package cn.m4399.operate.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkCore;

/**
 * Hosts BaseFragment pages in the SDK's theme: the entry fragment named by the starting intent,
 * then each added page with the SDK's slide animations. Back goes to the page unless it takes it.
 */
public class BaseActivity extends FragmentActivity {
    private static final String KEY_ENTRY = "BaseActivity.KEY_ENTRY_FRAGMENT";
    private static final String KEY_ARGUMENTS = "BaseActivity.KEY_ARGUMENTS";

    public static ActivityBuilder create(Context context, Class<? extends BaseActivity> host) {
        return new ActivityBuilder(context, host);
    }

    private int containerId() {
        return ResourceHelper.getViewId("m4399_ope_id_fragment_container");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Level 0 means no theme override; any other value is used as a style id, and it is
        // applied before super.onCreate so the window is built with it.
        if (SdkCore.getLevel() != 0) {
            setTheme(SdkCore.getLevel());
        }
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(containerId());
        setContentView(container);

        String entry = getIntent().getStringExtra(KEY_ENTRY);
        // On a restore the fragment manager re-creates the earlier fragments itself, so adding the
        // entry again would stack a duplicate; with no entry name the container stays empty.
        if (savedInstanceState == null && entry != null) {
            // When started through ActivityBuilder the argument bundle is always present, though
            // it may be empty.
            Fragment fragment = Fragment.instantiate(this, entry, getIntent().getBundleExtra(KEY_ARGUMENTS));
            getSupportFragmentManager().beginTransaction().add(containerId(), fragment).commit();
        }
    }

    /**
     * Replaces the current page and records the step on the back stack, so Back or goBack returns
     * to the previous page with the pop animations from SdkCore's options.
     */
    public void addFragment(BaseFragment fragment) {
        SdkCore.Options options = SdkCore.getOptions();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(options.enterAnim, options.exitAnim,
                        options.popEnterAnim, options.popExitAnim)
                .replace(containerId(), fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // Only the fragment now in the container is asked; anything that is not a BaseFragment
        // falls through to the default, which pops the back stack or finishes the activity.
        Fragment page = getSupportFragmentManager().findFragmentById(containerId());
        if (page instanceof BaseFragment && ((BaseFragment) page).interceptBack()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * start() must be called last, since only then is the argument bundle attached to the intent.
     */
    public static class ActivityBuilder {
        private final Context context;
        private final Intent intent;
        private final Bundle arguments = new Bundle();

        ActivityBuilder(Context context, Class<? extends BaseActivity> host) {
            this.context = context;
            this.intent = new Intent(context, host);
        }

        public ActivityBuilder setEntryFragment(Class<? extends BaseFragment> fragment) {
            intent.putExtra(KEY_ENTRY, fragment.getName());
            return this;
        }

        public ActivityBuilder setArguments(Bundle args) {
            // Copies the entries into the builder's own bundle, so later putArgument calls add to
            // them and a repeated key keeps the value from the later call.
            arguments.putAll(args);
            return this;
        }

        public ActivityBuilder putArgument(String key, String value) {
            arguments.putString(key, value);
            return this;
        }

        public void start() {
            intent.putExtra(KEY_ARGUMENTS, arguments);
            // A context that is not an activity, such as the application, needs a new task, or
            // startActivity refuses to launch.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
