package com.intellij.ide.confirm;

import com.intellij.openapi.Disposable;
import javax.swing.JPanel;

/** The content of a licence confirmation dialog, made for its name resolver and host; disposed with the dialog. */
final class ContentPanel extends JPanel implements Disposable {
    private final ActionNameResolver resolver;
    private final DialogHost host;

    ContentPanel(ActionNameResolver resolver, DialogHost host, long key) {
        this.resolver = resolver;
        this.host = host;
    }

    @Override
    public void dispose() {
        removeAll();
    }
}
