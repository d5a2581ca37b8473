// Stand-in for the IDE platform's non-blocking read actions (host code, not fetched): the computation runs on the
// given executor unless it has expired (a condition, or a disposable disposed), after committing documents when asked;
// its result is then handed to the UI thread. The promise is rejected when the action expires or the computation throws.
package com.intellij.openapi.application

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.psi.PsiDocumentManager
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise

class NonBlockingReadAction<T> internal constructor(private val computation: () -> T) {
  private val expiredConditions = ArrayList<() -> Boolean>()
  private val committedProjects = ArrayList<Project>()
  private var onUi: ((T) -> Unit)? = null
  @Volatile private var disposed = false

  fun expireWhen(condition: () -> Boolean) = apply { expiredConditions += condition }

  fun expireWith(parent: Disposable) = apply { Disposer.register(parent) { disposed = true } }

  fun withDocumentsCommitted(project: Project) = apply { committedProjects += project }

  /** No indexing runs here, so the project is always smart. */
  fun inSmartMode(project: Project) = this

  fun finishOnUiThread(modality: ModalityState, consumer: (T) -> Unit) = apply { onUi = consumer }

  private fun expired() = disposed || expiredConditions.any { it() }

  fun submit(executor: Executor): Promise<T> {
    val promise = AsyncPromise<T>()
    executor.execute {
      if (expired()) return@execute promise.setError(CancellationException())
      val value = try {
        committedProjects.forEach { PsiDocumentManager.getInstance(it).commitAllDocuments() }
        computation()
      } catch (e: Throwable) {
        return@execute promise.setError(e)
      }
      val consumer = onUi ?: return@execute promise.setResult(value)
      ApplicationManager.getApplication().invokeLater {
        if (expired()) promise.setError(CancellationException()) else promise.setResult(value.also(consumer))
      }
    }
    return promise
  }
}

object ReadAction {
  @JvmStatic
  fun <T> nonBlocking(computation: () -> T): NonBlockingReadAction<T> = NonBlockingReadAction(computation)
}
