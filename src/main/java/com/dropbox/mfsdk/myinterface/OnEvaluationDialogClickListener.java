package com.dropbox.mfsdk.myinterface;

/**
 * Choices of the rating dialog: a rating, a cancel, or a dialog that could not be opened.
 */
public interface OnEvaluationDialogClickListener {
    void onEvaluat(float star);

    void onCancel();

    void onUnopened();
}
