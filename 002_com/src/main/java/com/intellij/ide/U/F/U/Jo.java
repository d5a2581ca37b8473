package com.intellij.ide.U.F.U;

/** A session model that applies licence items and refreshes. */
public interface Jo {
  void J(j item, boolean anonymously, long key);

  void M(long key);
}
