package com.intellij.ide.actions.links;

/** Shows the consent links of a session; refreshed when the consent state changes. */
interface ConsentPresenter {
    void refresh();
}
