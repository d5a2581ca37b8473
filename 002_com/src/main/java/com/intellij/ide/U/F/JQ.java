package com.intellij.ide.U.F;

/** Work a licence notification does with the application. */
import com.intellij.openapi.application.Application;

@FunctionalInterface
public interface JQ {
  void run(Application application);
}
