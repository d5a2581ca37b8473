package com.intellij.ide.settings.panels;

/** A licence dialog panel shown as a banner (its banner switch is called through the hidden member access). */
abstract class BannerPanel<T> extends FeatureFlags<T> {
    BannerPanel(T container, short keyHigh, short keyMiddle, int keyLow) {
        super(container, keyHigh, keyMiddle, keyLow);
    }
}
