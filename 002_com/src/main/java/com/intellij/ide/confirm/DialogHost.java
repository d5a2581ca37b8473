package com.intellij.ide.confirm;

import javax.swing.JButton;

/** A dialog the licence confirmation content lives in: shown, set busy, given a message, with its OK button. */
interface DialogHost {
    void showDialog(long key);

    void setBusy(short keyHigh, short keyMiddle, int keyLow, boolean busy);

    void setMessage(String message, long key);

    JButton getOkButton();
}
