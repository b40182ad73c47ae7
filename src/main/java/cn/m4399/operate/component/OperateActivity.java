/*
 * An activity type that adds nothing to BaseActivity.
 */
package cn.m4399.operate.component;

import cn.m4399.operate.ui.BaseActivity;

public class OperateActivity extends BaseActivity {
}
