package com.intellij.ide.remote;

import com.intellij.jba.data.ActionResult;

/** A licence the account server issued as an asset (made and written through the hidden member access). */
public abstract class AssetLicenseResponse extends ActionResult {
}
