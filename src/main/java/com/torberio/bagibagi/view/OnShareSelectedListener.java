/*
 * Receives the chosen share button tag and the dialog type from ShareChoiceDialog.
 */
package com.torberio.bagibagi.view;

public interface OnShareSelectedListener {
    void onShareSelected(int shareType, int dialogType);
}
