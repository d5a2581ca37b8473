package com.jetbrains.rider.test.facades.application

/**
 * Callers run initEnvironment, then startApplication, then stopApplication.
 */
interface ApplicationApiFacade{

    /**
     * The first step in the application setup
     */
    fun initEnvironment()

    fun startApplication()

    fun stopApplication()
}
