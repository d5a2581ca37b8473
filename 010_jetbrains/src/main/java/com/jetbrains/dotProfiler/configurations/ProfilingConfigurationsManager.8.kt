/*
 * Lazily links numbered call sites and invokes them to build IllegalStateException values from a
 * receiver and two longs. Each builder reads its cell and, on first use, runs CallSiteLinkage.site
 * with a lookup, a name and a type, then stores the outcome through keep. A link failure is stored
 * in place of the site, so later calls rethrow that same error from get without bootstrapping
 * again. Throwables from the invoked target leave through pass unchanged.
 */
package com.jetbrains.dotProfiler.configurations

import com.intellij.execution.RunManagerListener
import com.intellij.openapi.components.Service
import com.jetbrains.rd.platform.util.idea.LifetimedService
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

@Service(Service.Level.PROJECT)
class ProfilingConfigurationsManager : LifetimedService() {

    class MyRunManagerListener : RunManagerListener {
        companion object {
            /**
             * Cells 64 and 65 follow identical steps and differ only in the cell index, so each
             * keeps its own linked site.
             */
            private fun illegalStateFromCell64(receiver: Any?, first: Long, second: Long): IllegalStateException {
                var linked = CallSiteLinkage.cells.get(64)
                if (linked == null) {
                    try {
                        linked = CallSiteLinkage.keep(
                            64,
                            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u00fb", callSiteType()),
                            null
                        )
                    } catch (error: LinkageError) {
                        // Storing the error means a failed bootstrap is never retried for this
                        // cell; every later get throws it.
                        linked = CallSiteLinkage.keep(64, null, error)
                    }
                }
                try {
                    // invokeExact throws WrongMethodTypeException unless the target's type matches
                    // these argument and return types exactly.
                    return (linked!!.get() as CallSite).target.invokeExact(receiver, first, second) as IllegalStateException
                } catch (thrown: Throwable) {
                    // pass rethrows the target's throwable without wrapping, so a checked
                    // exception still reaches the caller as is.
                    throw CallSiteLinkage.pass<Throwable>(thrown)
                }
            }

            private fun illegalStateFromCell65(receiver: Any?, first: Long, second: Long): IllegalStateException {
                var linked = CallSiteLinkage.cells.get(65)
                if (linked == null) {
                    try {
                        linked = CallSiteLinkage.keep(
                            65,
                            CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u00fb", callSiteType()),
                            null
                        )
                    } catch (error: LinkageError) {
                        linked = CallSiteLinkage.keep(65, null, error)
                    }
                }
                try {
                    return (linked!!.get() as CallSite).target.invokeExact(receiver, first, second) as IllegalStateException
                } catch (thrown: Throwable) {
                    throw CallSiteLinkage.pass<Throwable>(thrown)
                }
            }
        }
    }

    // Linked call sites cached per cell; a failed link keeps its error and rethrows it on each use.
    private class CallSiteLinkage private constructor(
        private val value: Any?,
        private val error: LinkageError?
    ) {
        fun get(): Any? {
            if (error != null) {
                throw error
            }
            return value
        }

        companion object {
            /**
             * Each caller passes its own index into these 73 cells; a null cell means not yet
             * linked.
             */
            val cells = AtomicReferenceArray<CallSiteLinkage?>(73)

            /**
             * compareAndSet only fills an empty cell, and the read after it returns whichever
             * record won, so threads racing to link one cell all end up using the same record.
             */
            fun keep(cell: Int, value: Any?, error: LinkageError?) =
                cells.compareAndSet(cell, null, CallSiteLinkage(value, error)).let { cells.get(cell) }

            fun site(bootstrap: MethodHandle?, vararg arguments: Any?): Any? {
                try {
                    val made = bootstrap!!.invokeWithArguments(*arguments)
                    if (made !is CallSite) {
                        throw ClassCastException()
                    }
                    // arguments[2] is the requested method type; a site whose target differs is
                    // rejected, for example a target returning Object when IllegalStateException
                    // was asked for.
                    if (made.target.type() != arguments[2]) {
                        throw WrongMethodTypeException()
                    }
                    return made
                } catch (error: Error) {
                    throw error
                } catch (thrown: Throwable) {
                    // Errors such as LinkageError pass through unchanged, while other throwables
                    // are wrapped.
                    throw BootstrapMethodError(thrown)
                }
            }

            fun constant(bootstrap: MethodHandle?, vararg arguments: Any?): Any? {
                try {
                    // The bootstrap must take at least a Lookup and one more parameter, or it is
                    // refused before being invoked.
                    if (bootstrap!!.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup::class.java
                    ) {
                        throw BootstrapMethodError()
                    }
                    // Invoking the identity handle of the class in arguments[2] converts the
                    // bootstrap result to that class, so a result that does not fit fails and is
                    // wrapped as BootstrapMethodError.
                    return MethodHandles.identity(arguments[2] as Class<*>)
                        .invoke(bootstrap.invokeWithArguments(*arguments))
                } catch (error: Error) {
                    throw error
                } catch (thrown: Throwable) {
                    throw BootstrapMethodError(thrown)
                }
            }

            /**
             * Maps a reflective exception to the matching LinkageError, preferring a LinkageError
             * that is already its cause.
             */
            fun failure(thrown: ReflectiveOperationException): LinkageError {
                if (thrown.cause is LinkageError) {
                    return thrown.cause as LinkageError
                }
                var error: LinkageError = IncompatibleClassChangeError(thrown.message)
                // Any reflective exception other than the three checked here stays an
                // IncompatibleClassChangeError.
                if (thrown is IllegalAccessException) error = IllegalAccessError(thrown.message)
                if (thrown is NoSuchMethodException) error = NoSuchMethodError(thrown.message)
                if (thrown is NoSuchFieldException) error = NoSuchFieldError(thrown.message)
                // The cause keeps the underlying exception, or the reflective exception itself
                // when it has none.
                error.initCause(thrown.cause ?: thrown)
                return error
            }

            /**
             * The cast to T is erased, so the original throwable is thrown unchanged, checked or
             * not; the RuntimeException return type lets callers write throw pass(...).
             */
            fun <T : Throwable> pass(thrown: Throwable): RuntimeException {
                @Suppress("UNCHECKED_CAST")
                throw thrown as T
            }
        }
    }
}
