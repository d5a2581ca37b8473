package app.graph.view;

import app.graph.task.ProgressInfo;

/**
 * What the starter of a background task may see of it.
 */
public interface TaskState {
   void cancel();

   Throwable getError();

   Thread getThread();

   boolean isPending();

   ProgressInfo getProgressInfo();
}
