/*
 * Drives a profiling action whose look and behaviour depend on the current project and its
 * selections. update checks, in order, the project, the backend's canStartProfiling signal, the
 * selected run configuration and the selected profiling configuration, then passes the first
 * failing case, or the ready state, to one of six abstract hooks. actionPerformed either starts
 * profiling with the selected configuration's executor type or opens the profiling configurations
 * editor. State is read fresh on every call from ProfilingConfigurationsManager, RunManager and
 * the solution's dotProfilingConfigurationsHost.
 */
package com.jetbrains.dotProfiler.actions.profile

import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsActions
import com.jetbrains.dotProfiler.setActiveProfileConfigurationForCurrentRuntime
import com.jetbrains.dotProfiler.actions.DotProfilerAnAction
import com.jetbrains.dotProfiler.actions.dotProfilerFullUpdate
import com.jetbrains.dotProfiler.actions.attach.getProfileButtonPresentation
import com.jetbrains.dotProfiler.configurations.ProfilingConfigurationsManager
import com.jetbrains.dotProfiler.configurations.getProfileConfigIcon
import com.jetbrains.rd.util.reactive.hasTrueValue
import com.jetbrains.rd.util.reactive.hasValue
import com.jetbrains.rider.model.ConfigurationView
import com.jetbrains.rider.model.ProfilingAction
import com.jetbrains.rider.model.dotProfilingConfigurationsHost
import com.jetbrains.rider.projectView.solution

/**
 * Subclasses supply only the text and look of each state through the abstract hooks; this class
 * decides which hook runs.
 */
abstract class RunProfilingActionBase(@NlsActions.ActionText text: String = "") : DotProfilerAnAction(text) {
    override fun update(e: AnActionEvent) {
        // When dotProfilerFullUpdate is false, this method returns without changing the
        // presentation.
        if (!e.dotProfilerFullUpdate()) return

        val presentation = e.presentation
        // These defaults are set before any check, so every hook starts with a presentation that
        // is enabled, visible and showing the generic profile icon.
        presentation.setIcon(AllIcons.Actions.Profile)
        presentation.setEnabledAndVisible(true)
        
        val project = e.project
        if (project == null || project.isDisposed) {
            noProject(presentation)
            return
        }

        val manager = ProfilingConfigurationsManager.getInstance(project)
        val profilingConfiguration: ConfigurationView? = manager.getSelectedConfigurationView().value
        if (profilingConfiguration != null) {
            // The icon is replaced as soon as a profiling configuration is selected, even if a
            // later check ends in noProject or noRunConfiguration.
            presentation.setIcon(profilingConfiguration.getProfileConfigIcon())
        }
    
        val openSession = project.solution.dotProfilingConfigurationsHost.canStartProfiling
        // The backend has not reported yet whether profiling can be started
        if (!openSession.hasValue) {
            // A signal with no value yet is shown the same way as a missing project.
            noProject(presentation)
            return
        }
        val runConfiguration: RunnerAndConfigurationSettings? = getSelectedConfiguration(e)
        if (runConfiguration == null) {
            noRunConfiguration(presentation)
            return
        }

        // This is checked after the run configuration, so when neither is selected,
        // noRunConfiguration is the hook that runs.
        if (profilingConfiguration == null) {
            noProfilingConfiguration(presentation)
            return
        }
        
        // A false canStartProfiling is treated as a session in progress. This takes precedence
        // over availability: if the value is false and isAvailable is also false,
        // profilingIsRunning is chosen.
        val isRunning = !openSession.hasTrueValue
        if (isRunning) {
            profilingIsRunning(presentation, runConfiguration.name, profilingConfiguration.name)
        } else if( !profilingConfiguration.isAvailable) {
            notAvailableProfilingConfiguration(presentation, runConfiguration.name, profilingConfiguration.name)
        } else {
            active(presentation, runConfiguration.name, profilingConfiguration.name)
        }
    }

    /**
     * Returns null when there is no project or when RunManager has no selected run configuration.
     */
    fun getSelectedConfiguration(e: AnActionEvent) : RunnerAndConfigurationSettings? =
        e.project?.let { RunManager.getInstance(it).selectedConfiguration }
    
    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project
        if (project == null || project.isDisposed) return

        val profilingConfigurationsManager = ProfilingConfigurationsManager.getInstance(project)
        perform(project, profilingConfigurationsManager, e.dataContext)
    }

    private fun perform(project: Project, manager: ProfilingConfigurationsManager, dataContext: DataContext) {
        val profilingConfiguration: ConfigurationView? = manager.getSelectedConfigurationView().value
        // A missing or unavailable configuration opens the editor dialog instead of starting
        // profiling.
        if (profilingConfiguration == null || !profilingConfiguration.isAvailable) {
            val host = project.solution.dotProfilingConfigurationsHost
            val osAndRuntime = manager.getRunConfigurationOsAndRuntime().value
            // Picking an entry in the dialog only makes it active, possibly with a null id. The
            // profile button first makes its view active and then runs profiling with that view's
            // executor type.
            showProfilingConfigurationsEditorDialog(
                project, 
                ProfilingAction.Profile, 
                osAndRuntime,
                null,
                { selectedView -> host.setActiveProfileConfigurationForCurrentRuntime(project, selectedView?.id) },
                null,
                ProfileButton(getProfileButtonPresentation()) { 
                        configView ->
                    host.setActiveProfileConfigurationForCurrentRuntime(project, configView.id)
                    manager.runProfiling(dataContext, configView.executorType)
                },
                null
            )
            return
        }
        // Profiling runs with the data context taken from the triggering event.
        manager.runProfiling(dataContext, profilingConfiguration.executorType)
    }


    /**
     * update runs on a background thread rather than the UI thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }
    
    /**
     * Called when everything is selected and available, with the run and profiling configuration
     * names for display.
     */
    protected abstract fun active(presentation: Presentation, runConfigurationName: String, profilingConfigurationName: String)
    protected abstract fun noProject(presentation: Presentation)
    protected abstract fun noRunConfiguration(presentation: Presentation)
    protected abstract fun profilingIsRunning(presentation: Presentation, runConfigurationName: String, profilingConfigurationName: String)
    protected abstract fun noProfilingConfiguration(presentation: Presentation)
    protected abstract fun notAvailableProfilingConfiguration(presentation: Presentation, runConfigurationName: String, profilingConfigurationName: String)



}
