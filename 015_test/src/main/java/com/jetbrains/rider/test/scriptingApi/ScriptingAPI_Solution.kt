/*
 * Gives tests a scoped solution session: each entry point first produces a solution file, then
 * hands it to the File-based withSolution, which opens it through a SolutionApiFacade, runs the
 * caller's action with that facade and closes it afterwards. The overloads differ only in how the
 * file is produced. It can be passed in directly, prepared by the facade from a name or an
 * ITestSolution plus a target and a source directory, or created from a project template. The
 * storage-based overloads take the target from the test work directory and the source from the
 * test data's solution source root, and each picks its own facade type.
 */
package com.jetbrains.rider.test.scriptingApi

import com.jetbrains.rider.test.OpenSolutionParams
import com.jetbrains.rider.test.facades.solution.RiderExistingSolutionApiFacade
import com.jetbrains.rider.test.facades.solution.RiderFolderSolutionApiFacade
import com.jetbrains.rider.test.facades.solution.RiderSolutionApiFacade
import com.jetbrains.rider.test.facades.solution.RiderTemplateSolutionApiFacade
import com.jetbrains.rider.test.facades.solution.SolutionApiFacade
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.testData.TestDataStorage
import com.jetbrains.rider.test.framework.workDirectory.TestWorkDirectoryStorage
import com.jetbrains.rider.test.suplementary.IEnumebleSolution
import com.jetbrains.rider.test.suplementary.ITestSolution

import java.io.File
import java.util.HashMap

fun withSolution(solutionFile: File,
                 solutionApiFacade: SolutionApiFacade,
                 openParams: OpenSolutionParams = OpenSolutionParams(),
                 action: (api: SolutionApiFacade) -> Unit) {
    // closeSolution sits in finally, so it runs even when openSolution itself throws; any
    // Throwable from opening or from the action is logged and not rethrown, so the call returns
    // normally.
    try {
        solutionApiFacade.openSolution(solutionFile, openParams)
        action(solutionApiFacade)
    }
    catch (ex: Throwable) {
        frameworkLogger.error(ex)
    }
    finally {
        solutionApiFacade.closeSolution()
    }
}
fun withSolution(solutionName: String,
                 solutionApiFacade: SolutionApiFacade,
                 openParams: OpenSolutionParams = OpenSolutionParams(),
                 targetDirectory: File,
                 sourceDirectory: File,
                 action: (api: SolutionApiFacade) -> Unit) {
    // Preparation runs before the try in the File overload, so an exception here reaches the
    // caller directly and no closeSolution call is made.
    val solutionFile = solutionApiFacade.prepareSolution(solutionName, openParams, targetDirectory, sourceDirectory)
    withSolution(solutionFile, solutionApiFacade, openParams, action)
}
fun withSolution(solution: ITestSolution,
                 solutionApiFacade: RiderSolutionApiFacade,
                 openParams: OpenSolutionParams = OpenSolutionParams(),
                 targetDirectory: File,
                 sourceDirectory: File,
                 action: (api: SolutionApiFacade) -> Unit) {
    // Same flow as the name-based overload, but the facade prepares the file from an
    // ITestSolution, and the facade parameter must be the concrete RiderSolutionApiFacade type.
    val solutionFile = solutionApiFacade.prepareSolution(solution, openParams, targetDirectory, sourceDirectory)
    withSolution(solutionFile, solutionApiFacade, openParams, action)
}
fun withSolution(solutionFile: File,
                 openParams: OpenSolutionParams = OpenSolutionParams(),
                 action: (api: SolutionApiFacade) -> Unit) {
    // A fresh RiderSolutionApiFacade is created for each call and used for open, action and close
    // alike.
    withSolution(solutionFile, RiderSolutionApiFacade(), openParams, action)
}
fun withSolution(testDataStorage: TestDataStorage,
                 testWorkDirectoryStorage: TestWorkDirectoryStorage,
                 solutionName: String,
                 openParams: OpenSolutionParams = OpenSolutionParams(),
                 action: (api: SolutionApiFacade) -> Unit) {
    // Both directories are read from the storages at call time: the solution is prepared into
    // testWorkDirectory using solutionSourceRootDirectory as the source.
    withSolution(solutionName, RiderSolutionApiFacade(), openParams,
                 testWorkDirectoryStorage.testWorkDirectory,
                 testDataStorage.solutionSourceRootDirectory,
                 action)
}
fun withSolution(testDataStorage: TestDataStorage,
                 testWorkDirectoryStorage: TestWorkDirectoryStorage,
                 solution: ITestSolution,
                 openParams: OpenSolutionParams = OpenSolutionParams(),
                 action: (api: SolutionApiFacade) -> Unit) {
    withSolution(solution, RiderSolutionApiFacade(), openParams,
                 testWorkDirectoryStorage.testWorkDirectory,
                 testDataStorage.solutionSourceRootDirectory,
                 action)
}
fun withSolution(testDataStorage: TestDataStorage,
                 testWorkDirectoryStorage: TestWorkDirectoryStorage,
                 solution: IEnumebleSolution,
                 openParams: OpenSolutionParams = OpenSolutionParams(),
                 action: (api: SolutionApiFacade) -> Unit) {
    // The value from solution.get() is passed on, and Kotlin overload resolution picks the
    // name-based or the ITestSolution-based withSolution by its static type.
    withSolution(solution.get(), RiderSolutionApiFacade(), openParams,
                 testWorkDirectoryStorage.testWorkDirectory,
                 testDataStorage.solutionSourceRootDirectory,
                 action)
}
fun withExistingSolution(testDataStorage: TestDataStorage,
                 testWorkDirectoryStorage: TestWorkDirectoryStorage,
                 solutionName: String,
                 openParams: OpenSolutionParams = OpenSolutionParams(),
                 action: (api: SolutionApiFacade) -> Unit) {
    // Identical to the name-based storage overload except that RiderExistingSolutionApiFacade does
    // the preparing, opening and closing.
    withSolution(solutionName, RiderExistingSolutionApiFacade(), openParams,
                 testWorkDirectoryStorage.testWorkDirectory,
                 testDataStorage.solutionSourceRootDirectory,
                 action)
}
fun withSolutionFromFolder(testDataStorage: TestDataStorage,
                           testWorkDirectoryStorage: TestWorkDirectoryStorage,
                           solutionName: String,
                           openParams: OpenSolutionParams = OpenSolutionParams(),
                           action: (api: SolutionApiFacade) -> Unit) {
    // Identical to the name-based storage overload except that RiderFolderSolutionApiFacade does
    // the preparing, opening and closing.
    withSolution(solutionName, RiderFolderSolutionApiFacade(), openParams,
                 testWorkDirectoryStorage.testWorkDirectory,
                 testDataStorage.solutionSourceRootDirectory,
                 action)
}

/**
 * As an extension on the work-directory storage, the template output is created under its
 * testWorkDirectory; projectName and targetFramework may be null, and templateParams defaults to
 * an empty map.
 */
fun TestWorkDirectoryStorage.withTemplateSolution(templateId: TemplateIdWithVersion,
                                                  projectName: String?,
                                                  sameDirectory: Boolean,
                                                  targetFramework: String? = null,
                                                  templateParams: HashMap<String, String> = HashMap(),
                                                  openParams: OpenSolutionParams = OpenSolutionParams(),
                                                  action: (api: SolutionApiFacade) -> Unit) {
    val solutionApiFacade = RiderTemplateSolutionApiFacade()
    // The same facade instance that creates the solution from the template is the one that later
    // opens and closes it.
    val solutionFile = solutionApiFacade.createSolutionFromTemplate(templateId, projectName, this.testWorkDirectory, sameDirectory, targetFramework, templateParams)
    withSolution(solutionFile, solutionApiFacade, openParams, action)
}
