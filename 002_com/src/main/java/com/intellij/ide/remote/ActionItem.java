package com.intellij.ide.remote;

/** An asset licence held as a stored value (read through the hidden member access). */
public abstract class ActionItem extends AssetLicenseResponse {
}
