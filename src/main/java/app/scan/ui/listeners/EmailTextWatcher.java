/*
 * Mirrors the email field of the scan-failure feedback screen into the activity's form. After each
 * edit it asks the activity to recompute whether the form may be submitted.
 */
package app.scan.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import qrcode.reader.ui.main.ScanFailedFeedbackActivity;

/**
 * Keeps the feedback form's email in step with its field and re-evaluates the submit button.
 */
public final class EmailTextWatcher implements TextWatcher {
    public final ScanFailedFeedbackActivity activity;

    public EmailTextWatcher(ScanFailedFeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the finished text is read, so the other two callbacks stay empty. A null Editable
        // stores null in the form.
        activity.getForm().setEmail(s != null ? s.toString() : null);
        // Runs after the form is updated, so the submit state is judged on the new email.
        ScanFailedFeedbackActivity.updateSubmitState(activity);
    }
}
