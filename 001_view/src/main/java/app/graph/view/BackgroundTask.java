package app.graph.view;

import app.graph.task.ProgressInfo;

import java.util.function.Consumer;

/**
 * Runs a job on a thread of its own. The job reports through the ProgressInfo it is given; what it
 * throws is kept as the task's error. Cancel interrupts the thread.
 */
public class BackgroundTask {
   volatile Throwable error;
   final ProgressInfo progressInfo = new ProgressInfo();
   private final Consumer job;
   private volatile Thread thread;
   private volatile boolean done;

   public BackgroundTask(Consumer<ProgressInfo> job) {
      this.job = job;
   }

   public TaskState start() {
      this.thread = new Thread(this::run, "BackgroundTask");
      this.thread.setDaemon(true);
      this.thread.start();
      return new TaskStateAccessor(this);
   }

   private void run() {
      try {
         this.job.accept(this.progressInfo);
      } catch (Throwable e) {
         this.error = e;
      } finally {
         this.done = true;
      }
   }

   public void cancel() {
      Thread t = this.thread;
      if(t != null) {
         t.interrupt();
      }
   }

   static Thread getThread(BackgroundTask task) {
      return task.thread;
   }

   static boolean isDone(BackgroundTask task) {
      return task.done;
   }
}
