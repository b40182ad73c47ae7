/*
 * Opens a date picker for the VIP birthday field, seeded from the dialog's model, and reports the
 * chosen date through BirthdayDateSetListener, which reads this listener's dialog and editText
 * fields.
 */
package cn.m4399.operate.extension.person;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;

class BirthdayClickListener implements View.OnClickListener {
  final VipInfoDialog dialog;
  final EditText editText;

  BirthdayClickListener(VipInfoDialog dialog, EditText editText) {
    this.dialog = dialog;
    this.editText = editText;
  }

  @Override
  public void onClick(View v) {
    int[] birthdayParts = this.dialog.model.birthdayParts();
    // Without an owner activity no picker is shown and the tap does nothing.
    if (dialog.getOwnerActivity() != null) {
      DatePickerDialog dialog = new DatePickerDialog(
              this.dialog.getOwnerActivity(),
              new BirthdayDateSetListener(this),
              birthdayParts[0],
              birthdayParts[1],
              birthdayParts[2]);
      dialog.show();
    }
  }
}
