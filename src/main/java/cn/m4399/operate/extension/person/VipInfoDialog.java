/*
 * Lets the user view and edit four VIP personal fields (real name, birthday, QQ and phone) beside
 * a read-only nickname line. The dialog keeps two models: savedModel is what the server last
 * returned or accepted, and model is the working copy that every field's text watcher writes to.
 * Submitting, from the nav bar tool or from the exit prompt, validates model and posts it through
 * VipInfoApi. Leaving with unsaved differences asks whether to submit or discard.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.Callback;
import cn.m4399.operate.JsonResponse;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.TextUtil;
import cn.m4399.operate.ToastUtil;
import cn.m4399.operate.aga.anti.view.ConstraintEditText;
import cn.m4399.operate.aga.anti.view.ConstraintRule;
import cn.m4399.operate.ui.text.TextWatcherAdapter;
import cn.m4399.operate.ui.BaseDialog;
import cn.m4399.operate.ui.MessageDialog;
import cn.m4399.operate.ui.NavigationBar;

class VipInfoDialog extends BaseUserCenterDialog {
  /**
   * Created in setupViews and used for the initial fetch and for every submit.
   */
  private VipInfoApi api;
  /**
   * Working copy edited by the fields. It is package-visible because the birthday listeners read
   * and write it. It is replaced by a copy of savedModel when the fetch succeeds.
   */
  VipInfoModel model;
  /**
   * Last server state. It is null until the fetch succeeds, and is set to model itself after a
   * successful submit.
   */
  private VipInfoModel savedModel;

  VipInfoDialog(Activity activity) {
    super(activity, createBuilder());
  }

  private static BaseDialog.DialogBuilder createBuilder() {
    BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder();
    builder.setLayout(ResourceHelper.getLayoutId("m4399_ope_uc_vip_info_dialog"));
    return builder;
  }

  /**
   * Cleaners show for non-empty text and become INVISIBLE, not GONE, for empty text, so they still
   * take up their space in the row.
   */
  private int hintVisibility(CharSequence text) {
    return text.toString().length() > 0 ? View.VISIBLE : View.INVISIBLE;
  }

  /**
   * Every item container uses the same row layout, so the label and the editor are found by the
   * same ids inside it. hint labels the row, and defaultText becomes the editor's hint.
   */
  private ViewGroup findItem(int viewId, int hint, int defaultText) {
    ViewGroup group = (ViewGroup) findViewById(viewId);

    TextView hintView = group.findViewById(ResourceHelper.getViewId("m4399_ope_id_vip_item_name"));
    hintView.setText(hint);
    EditText editView = group.findViewById(ResourceHelper.getViewId("m4399_ope_id_vip_item_editor"));
    editView.setHint(defaultText);
    return group;
  }

  /**
   * Setting the text also fires the editor's text watcher when one is attached, so the matching
   * model field is rewritten with the same value.
   */
  private void setItemText(int item, String text) {
    ViewGroup group = findViewById(item);
    EditText editView = group.findViewById(ResourceHelper.getViewId("m4399_ope_id_vip_item_editor"));
    editView.setText(text);
  }

  private void initBirthday() {
    ViewGroup group = findItem(ResourceHelper.getViewId("m4399_ope_id_vip_birthday_container"),
            ResourceHelper.getStringId("m4399_ope_vip_info_birthday"),
            ResourceHelper.getStringId("m4399_ope_vip_info_birthday_hint"));
    final EditText birthdayView = group.findViewById(ResourceHelper.getViewId("m4399_ope_id_vip_item_editor"));
    // Not focusable by touch, so a tap goes to the click listener and opens the date picker
    // instead of the keyboard.
    birthdayView.setFocusableInTouchMode(false);
    birthdayView.setTextColor(ResourceHelper.getColor(ResourceHelper.getColorId("m4399_color_primary")));
    birthdayView.setOnClickListener(new BirthdayClickListener(this, birthdayView));
    birthdayView.addTextChangedListener(new TextWatcherAdapter() {
      @Override
      public void afterTextChanged(Editable s) {
        // Keeps model.birthday in step with the field, including text set by setItemText.
        model.birthday = s.toString();
      }
    });
  }

  private void initNickName() {
    // Falls back to the name when the nick is empty; uid is always part of the text.
    String nickName = ResourceHelper.getFormattedString(
            ResourceHelper.getStringId("m4399_ope_vip_fmt_display_nick"),
            TextUtils.isEmpty(SdkContext.getInstance().getUser().nick)
                    ? SdkContext.getInstance().getUser().name
                    : SdkContext.getInstance().getUser().nick,
            SdkContext.getInstance().getUser().uid);
    setText(ResourceHelper.getViewId("m4399_ope_id_tv_vip_nick_name"), nickName);
  }

  private void initPhone() {
    ViewGroup group = findItem(ResourceHelper.getViewId("m4399_ope_id_vip_phone_no_container"),
            ResourceHelper.getStringId("m4399_ope_vip_info_phone"),
            ResourceHelper.getStringId("m4399_ope_vip_info_phone_hint"));
    final ConstraintEditText editText = group.findViewById(ResourceHelper.getViewId("m4399_ope_id_vip_item_editor"));
    final View cleaner = group.findViewById(ResourceHelper.getViewId("m4399_ope_id_vip_item_cleaner"));
    // The initial cleaner state follows the model's current phone.
    cleaner.setVisibility(hintVisibility(model.phone));
    cleaner.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        editText.setText("");
      }
    });
    editText.setInputType(InputType.TYPE_CLASS_PHONE);
    editText.setConstraints(new ConstraintRule() {
      @Override
      public String getErrorMessage(Editable s, int count, String tip) {
        // The rule returns an empty message when TextUtil.matches accepts tip as all digits,
        // otherwise the phone-length text.
        return TextUtil.matches(tip, "[0-9]+")
                ? ""
                : ResourceHelper
                .getString(ResourceHelper.getStringId("m4399_ope_vip_info_phone_length_wrong"));
      }
    });
    editText.addTextChangedListener(new TextWatcherAdapter() {
      @Override
      public void afterTextChanged(Editable s) {
        // Every edit, including clearing through the cleaner, updates model.phone and the
        // cleaner's visibility.
        model.phone = s.toString();
        cleaner.setVisibility(hintVisibility(s));
      }
    });
  }

  private void initQq() {
    ViewGroup group = findItem(ResourceHelper.getViewId("m4399_ope_id_vip_qq_account_container"),
            ResourceHelper.getStringId("m4399_ope_vip_info_qq"),
            ResourceHelper.getStringId("m4399_ope_vip_info_qq_hint"));
    final ConstraintEditText editText = group.findViewById(ResourceHelper.getViewId("m4399_ope_id_vip_item_editor"));
    final View cleaner = group.findViewById(ResourceHelper.getViewId("m4399_ope_id_vip_item_cleaner"));
    cleaner.setVisibility(hintVisibility(model.qq));
    cleaner.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        editText.setText("");
      }
    });

    editText.setConstraints(new ConstraintRule() {
      @Override
      public String getErrorMessage(Editable s, int count, String tip) {
        // Accepts one or more digits, lowercase letters, '@', '.' or backslash; anything else
        // yields the QQ error text.
        return TextUtil.matches(tip, "[0-9a-z@\\\\.]+")
                ? ""
                : ResourceHelper
                .getString(ResourceHelper.getStringId("m4399_ope_vip_qq_wrong"));
      }
    });
    editText.addTextChangedListener(new TextWatcherAdapter() {
      @Override
      public void afterTextChanged(Editable s) {
        model.qq = s.toString();
        cleaner.setVisibility(hintVisibility(s));
      }
    });
  }

  /**
   * Same row wiring as phone and QQ, but with no input constraint on the name.
   */
  private void initRealName() {
    ViewGroup group = findItem(ResourceHelper.getViewId("m4399_ope_id_vip_real_name_container"),
            ResourceHelper.getStringId("m4399_ope_vip_info_name"),
            ResourceHelper.getStringId("m4399_ope_vip_info_name_hint"));
    final ConstraintEditText editText = group.findViewById(ResourceHelper.getViewId("m4399_ope_id_vip_item_editor"));
    final View cleaner = group.findViewById(ResourceHelper.getViewId("m4399_ope_id_vip_item_cleaner"));
    cleaner.setVisibility(hintVisibility(model.realName));
    cleaner.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        editText.setText("");
      }
    });

    editText.addTextChangedListener(new TextWatcherAdapter() {
      @Override
      public void afterTextChanged(Editable s) {
        model.realName = s.toString();
        cleaner.setVisibility(hintVisibility(s));
      }
    });
  }

  /**
   * When savedModel equals model, including both being null, the dialog just closes; otherwise a
   * prompt offers discard or submit. If the fetch failed, savedModel is null while model is not,
   * so even an untouched dialog prompts.
   */
  private void confirmExit() {
    if (!VipInfoModel.isSameInfo(savedModel, model)) {
      Activity activity = getOwnerActivity();
      BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder();
      builder.setCancelable(true);
      builder.setTitleRes(ResourceHelper.getStringId("m4399_ope_vip_info_dialog"));
      builder.setNegativeButton(ResourceHelper.getStringId("m4399_ope_vip_discard_submit"),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  dismiss();
                }
              });
      builder.setPositiveButton(ResourceHelper.getStringId("m4399_ope_vip_info_submit"),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // Submitting from the prompt validates first. On an error the prompt stays open
                  // and shows a toast. Otherwise the request is sent and the prompt closes while
                  // the main dialog waits for the result.
                  int error = model.validate();
                  if (error != 0) {
                    ToastUtil.show(error);
                  } else {
                    doSubmit();
                    dialog.dismiss();
                  }
                }
              });
      MessageDialog exitConfirm = new MessageDialog(activity, builder);
      exitConfirm.show();
    } else {
      dismiss();
    }
  }

  private void submit() {
    // The same id serves as the empty-model message; errorId is then reused for the validation
    // result.
    int errorId = ResourceHelper.getStringId("m4399_ope_vip_info_nothing_to_submit");
    if (model.isEmpty()) {
      ToastUtil.show(errorId);
      return;
    }

    // validate returns 0 when every check passes, otherwise a string id to toast.
    if ((errorId = model.validate()) != 0) {
      ToastUtil.show(errorId);
      return;
    }

    // Valid but unchanged input is not sent.
    if (!VipInfoModel.isSameInfo(savedModel, model)) {
      doSubmit();
    } else {
      ToastUtil.show(ResourceHelper.getStringId("m4399_ope_vip_info_nothing_to_submit"));
    }
  }

  private void doSubmit() {
    final View button = findViewById(ResourceHelper.getViewId("m4399_operate_nav_right"));
    // The nav right button is disabled while the request runs, which stops a second submit. It is
    // re-enabled whatever the result.
    button.setEnabled(false);
    api.submitInfo(model, new Callback<JsonResponse>() {
      @Override
      public void onResult(Result<JsonResponse> result) {
        button.setEnabled(true);
        if (result.isSuccess()) {
          // Making savedModel the same object as model makes isSameInfo true, so later exits skip
          // the prompt.
          savedModel = model;
          dismiss();
        }
      }
    });
  }

  @Override
  protected void setupViews() {
    super.setupViews();
    // A blank model is in place before the asynchronous fetch, so the fields have something to
    // read and write until data arrives.
    model = new VipInfoModel();
    api = new VipInfoApi();
    api.fetchInfo(new Callback<VipInfoModel>() {
      @Override
      public void onResult(Result<VipInfoModel> result) {
        if (result.isSuccess()) {
          savedModel = result.getData();
          // Editing a copy keeps savedModel as the reference that isSameInfo compares against.
          model = savedModel.copy();
          setItemText(ResourceHelper.getViewId("m4399_ope_id_vip_real_name_container"), savedModel.realName);
          setItemText(ResourceHelper.getViewId("m4399_ope_id_vip_birthday_container"), savedModel.birthday);
          setItemText(ResourceHelper.getViewId("m4399_ope_id_vip_qq_account_container"), savedModel.qq);
          setItemText(ResourceHelper.getViewId("m4399_ope_id_vip_phone_no_container"), savedModel.phone);
        }
      }
    });
  }

  @Override
  protected void setupData() {
    super.setupData();

    NavigationBar navigationBar = new NavigationBar(findViewById(ResourceHelper.getViewId("m4399_ope_id_ll_container")));
    navigationBar.setTitle(ResourceHelper.getStringId("m4399_ope_vip_info_title"));
    navigationBar.setReturnListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        confirmExit();
      }
    });

    // Add submit button of vip info
    navigationBar.addTool(ResourceHelper.getLayoutId("m4399_ope_extension_nav_tools_single_text"),
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                submit();
              }
            });
    // The tool layout's right view is relabelled as the submit button; doSubmit disables this same
    // view.
    TextView sub = findViewById(ResourceHelper.getViewId("m4399_operate_nav_right"));
    sub.setText(ResourceHelper.getStringId("m4399_ope_vip_info_submit"));

    // Set vip info
    initNickName();
    // These init methods read model, so model must be set before setupData runs.
    initRealName();
    initBirthday();
    initQq();
    initPhone();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * Keys other than back, and back events other than ACTION_DOWN, go to the default handling.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    final int action = event.getAction();
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        // Consumes ACTION_DOWN and confirms only on its first event, so a single back press opens
        // at most one exit confirmation.
        if (action == KeyEvent.ACTION_DOWN) {
          if (event.getRepeatCount() == 0) {
            confirmExit();
          }
          return true;
        }

        break;
    }
    return super.onKeyDown(keyCode, event);
  }
}
