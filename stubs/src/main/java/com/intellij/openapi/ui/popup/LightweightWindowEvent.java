// Stand-in for the IDE platform's popup event (host code, not fetched): the popup (or balloon) and whether it closed
// with OK.
package com.intellij.openapi.ui.popup;

public class LightweightWindowEvent {
  private final JBPopup popup;
  private final boolean ok;
  private final Balloon balloon;
  public LightweightWindowEvent(JBPopup popup, boolean ok) { this.popup = popup; this.ok = ok; this.balloon = null; }
  public LightweightWindowEvent(Balloon balloon) { this(balloon, false); }
  public LightweightWindowEvent(Balloon balloon, boolean ok) { this.popup = null; this.ok = ok; this.balloon = balloon; }
  public Balloon asBalloon() { return balloon; }
  public JBPopup asPopup() { return popup; }
  public boolean isOk() { return ok; }
}
