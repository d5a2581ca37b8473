package com.jetbrains.rider.test.framework.runner

import org.testng.IConfigurable
import org.testng.IHookable

/**
 * Runs a test class's test methods (as TestNG's hook) and its configuration methods (as TestNG's
 * configurable) the framework's way.
 */
interface TestRunner : IHookable, IConfigurable
