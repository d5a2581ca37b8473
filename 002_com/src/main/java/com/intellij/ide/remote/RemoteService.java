package com.intellij.ide.remote;

import com.intellij.ide.confirm.ActionPresentation;
import com.intellij.jba.result.ActionResult;
import java.util.List;

/** The licence error and option dialogs of a product context, with their texts (the keys are the callers' own). */
public interface RemoteService {
    void showErrorDialog(long key, ActionContext2 context);

    void showCauseError(ActionContext2 context, ChannelSpec cause, short keyHigh, short keyMid, int keyLow);

    List collectDetails(ActionContext2 context, long key, ActionResult result);

    RemoteResult showOptionDialog(ActionContext2 context, boolean useContext, long key, boolean alternateText);

    boolean confirm(ActionContext2 context, long key, boolean useContext, boolean alternateText);

    void showErrorAndBrowse(ActionContext2 context, long key, boolean useContext, boolean alternateText);

    String getDialogTitle(ActionContext2 context, long key, boolean useContext);

    String getDialogMessage(ActionContext2 context, long key, boolean useContext);

    String getHelpUrl(ActionContext2 context, boolean useContext, long key);

    String getActionText(ActionContext2 context, long key, boolean useContext);

    String getButtonText(long key, ActionContext2 context, boolean useContext);

    ActionPresentation getContext(long key);

    String getLinkText(ActionContext2 context, long key);

    String getTitleText(long key, ActionContext2 context);

    String getFooterText(long key, ActionContext2 context);

    String getLabelText(ActionContext2 context, long key, String text);

    String getPromptText(long key, String text);
}
