package com.intellij.ide.confirm;

/** The licence context a value bus, the panels and the session handlers are made for (callers only pass it on). */
public final class LicenseContext {
  private final String productCode;

  public LicenseContext(String productCode) {
    this.productCode = productCode;
  }

  @Override
  public String toString() {
    return "LicenseContext(" + productCode + ")";
  }
}
