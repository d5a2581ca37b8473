package com.intellij.ide.U.F;

/** Runs its task once the IDE'\''s frame is up. */
import com.intellij.ide.AppLifecycleListener;
import java.util.List;

final class J5 implements AppLifecycleListener {
  private final Runnable task;

  J5(Runnable task) {
    this.task = task;
  }

  @Override
  public void appFrameCreated(List<String> commandLineArgs) {
    task.run();
  }
}
