package app.graph.view;

import app.graph.task.ProgressInfo;

/**
 * Presents a BackgroundTask as a TaskState. cancel is passed on, while the error, progress, thread
 * and done state are read from the task on each call, so they always reflect its current state.
 */
class TaskStateAccessor implements TaskState {
   private final BackgroundTask task;

   TaskStateAccessor(BackgroundTask task) {
      this.task = task;
   }

   public void cancel() {
      this.task.cancel();
   }

   public Throwable getError() {
      return this.task.error;
   }

   public Thread getThread() {
      return BackgroundTask.getThread(this.task);
   }

   /**
    * Pending is simply the negation of the task's done state.
    */
   public boolean isPending() {
      return !BackgroundTask.isDone(this.task);
   }

   public ProgressInfo getProgressInfo() {
      return this.task.progressInfo;
   }
}
