/*
 * Receives the picked date, stores it in the VIP model as a formatted birthday string, and shows
 * that same string in the edit text held by the click listener.
 */
package cn.m4399.operate.extension.person;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class BirthdayDateSetListener implements DatePickerDialog.OnDateSetListener {
  final BirthdayClickListener clickListener;

  BirthdayDateSetListener(BirthdayClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
    this.clickListener.dialog.model.setBirthday(year, month, dayOfMonth);
    this.clickListener.editText.setText(this.clickListener.dialog.model.birthday);
  }
}
