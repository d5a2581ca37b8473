/*
 * Internal action that forcibly releases the transport resources of every remote client
 * connection. Its update, run on a background thread, shows the action only in internal mode while
 * some remote session reports being connected. Triggering it calls the companion's teardown, which
 * walks each remote session's connection manager and releases each connection's transport
 * resources.
 */
package com.jetbrains.rdserver.actions.connection

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.sessions
import com.intellij.openapi.diagnostic.Logger
import com.intellij.platform.split.connection.U.J.w.q
import com.intellij.util.application
import com.jetbrains.rdserver.core.isConnected
import com.jetbrains.rdserver.sessions.ClientSessionHolder
import org.jetbrains.annotations.ApiStatus

class DropConnectionInternalAction : AnAction() {
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
        val presentation = e.presentation

        // With no remote sessions, any returns false and the action stays hidden.
        presentation.isVisible = application.isInternal && application.sessions(ClientKind.REMOTE).any {
            it.isConnected.value
        }
    }

    override fun actionPerformed(e: AnActionEvent) {
        // Delegates to the companion function so the same teardown can also be called without an
        // action event.
        terminateWireTransport()
    }

    companion object {
        val logger: Logger = Logger.getInstance(Companion::class.java)

        private val LOG_MESSAGE = ""

        // Forcibly terminates the transport of every connection of every remote client session.
        @ApiStatus.Internal
        fun terminateWireTransport() {
            logger.info(LOG_MESSAGE)

            application.sessions(ClientKind.REMOTE).forEach { clientSession ->
                val connections = ClientSessionHolder.getInstance(clientSession).connectionManager.connections()

                connections
                    .forEach { holder ->
                        val session = (holder.info().session().transport() as q?)?.getResources()
                        session?.release()
                    }
            }
        }
    }
}
