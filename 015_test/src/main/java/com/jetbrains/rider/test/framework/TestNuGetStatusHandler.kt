package com.jetbrains.rider.test.framework

import com.jetbrains.rider.utils.DownloadStatusHandler
import kotlin.math.roundToInt

/**
 * Class responsible for logging NuGet packages download progress
 */
internal class TestNuGetStatusHandler(private val text: String) : DownloadStatusHandler {
  override fun isCancelled(): Boolean = false

  /** Last time when a log message was printed */
  private var lastLogMessageTime: Long = 0

  /** Logs the progress of package download */
  override fun reportProgress(totalSize: Long, currentSize: Long) {
    // For example, 512 of 2048 bytes gives 25.
    val progressValue = if (totalSize == 0L) 0 else ((currentSize.toDouble() / totalSize) * 100).roundToInt()

    //Reduce the number of messages to show about 10 per second (printing takes significant amount of time)
    if (System.nanoTime() - lastLogMessageTime > 0.1e9 || progressValue == 100) {
      frameworkLogger.trace("$text $progressValue%")
      lastLogMessageTime = System.nanoTime()
    }
  }
}
