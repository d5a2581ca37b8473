package app.graph.task;

/**
 * Progress of a running task, from 0 to 1.
 */
public final class ProgressInfo {
   private volatile double progress;

   public void setProgress(double progress) {
      this.progress = progress;
   }

   public double getProgress() {
      return this.progress;
   }
}
