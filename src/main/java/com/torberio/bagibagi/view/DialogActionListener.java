package com.torberio.bagibagi.view;

/**
 * Called with the MessageDialog TYPE_* constant whose OK was pressed.
 */
public interface DialogActionListener {
    void onActionSelected(int actionType);
}
