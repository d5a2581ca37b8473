// Stand-in for the IDE platform's non-blocking read actions (host code, not fetched): the computation runs on the
// given executor unless it has expired (a condition, or a disposable disposed), after committing documents when asked;
// its result is then handed to the UI thread.
package com.intellij.openapi.application

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.psi.PsiDocumentManager
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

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

  fun submit(executor: Executor): CompletableFuture<T?> = CompletableFuture.supplyAsync({
    if (expired()) return@supplyAsync null
    committedProjects.forEach { PsiDocumentManager.getInstance(it).commitAllDocuments() }
    val value = computation()
    onUi?.let { consumer -> ApplicationManager.getApplication().invokeLater { if (!expired()) consumer(value) } }
    value
  }, executor)
}

object ReadAction {
  @JvmStatic
  fun <T> nonBlocking(computation: () -> T): NonBlockingReadAction<T> = NonBlockingReadAction(computation)
}
