package com.intellij.ide.U.J;

/** The licence session of a remote host, as U8 extends it. Its two int statics are the obfuscator's control-flow flags (nothing sets them). */
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.Deferred;

public abstract class U6 {
  private static int flags;
  private static int alternate;
  protected final kW source;

  protected U6(kW source, long key) {
    this.source = source;
  }

  public static int U() {
    return flags;
  }

  public static int k_3() {
    return alternate;
  }

  protected abstract boolean R(short keyHigh, short keyMid, int keyLow);

  public abstract com.intellij.ide.U.j J_5(long key);

  public abstract com.intellij.ide.U.B J_3(long key);

  public abstract String J_6(long key);

  public abstract com.intellij.ide.U.g J_8(short keyHigh, short keyMid, int keyLow);

  protected abstract boolean q(short keyHigh, short keyMid, int keyLow);

  public abstract void J(com.intellij.ide.U.M listener, long key);

  protected abstract void F(short keyHigh, short keyMid, int keyLow);

  protected abstract void k(long key);

  /** The session started: its first value, from the source it was made with. */
  public Deferred J_9(long key) {
    return CompletableDeferredKt.CompletableDeferred(source.get());
  }

  /** The session ends: the base holds nothing more to release. */
  protected void J_11(short keyHigh, short keyMid, int keyLow) {
  }
}
