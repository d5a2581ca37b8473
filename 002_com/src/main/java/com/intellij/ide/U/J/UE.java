package com.intellij.ide.U.J;

/** A licence request: the consent, its kind and the items asked for. */
import java.util.List;

public final class UE {
  final com.intellij.ide.U.F.x consent;
  final Ue kind;
  final List items;

  public UE(com.intellij.ide.U.F.x consent, Ue kind, long key, List items) {
    this.consent = consent;
    this.kind = kind;
    this.items = items;
  }

  /** A request of the consent alone: no kind, no items. */
  public UE(long key, com.intellij.ide.U.F.x consent) {
    this(consent, null, key, List.of());
  }
}
