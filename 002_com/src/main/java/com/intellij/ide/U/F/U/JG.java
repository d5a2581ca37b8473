package com.intellij.ide.U.F.U;

/** A session model: entries read, set and watched (by the typed entry J1). */
import com.intellij.ide.U.F.JJ;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

public interface JG {
  JJ J(long key);

  void J(J1 entry, Object value, long key);

  Object J(J1 entry, long key);

  q J(J1 entry, J1 secondEntry, Function function, long key);

  q J(J1 entry, long key, J1 secondEntry, J1 thirdEntry, BiFunction function);

  q J(J1 entry, long key, Consumer consumer);

  q J(J1 entry, long key, J1 secondEntry, Consumer consumer);
}
