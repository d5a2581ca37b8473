package com.intellij.ide.settings.panels;

import com.intellij.ide.actions.links.ActionTarget;
import com.intellij.ide.confirm.LicenseContext;

/** A licence dialog panel made for a target in a licence context; refreshed by its subclass. */
abstract class BaseDialogPanel<T extends ActionTarget> extends FeatureFlags<T> {
    final LicenseContext licenseContext;

    @SuppressWarnings("unchecked")
    BaseDialogPanel(long key, LicenseContext licenseContext, ActionTarget target) {
        super((T) target, (short) (key >>> 48), (short) (key << 16 >>> 48), (int) (key << 32 >>> 32));
        this.licenseContext = licenseContext;
    }

    abstract void refresh(long key);
}
