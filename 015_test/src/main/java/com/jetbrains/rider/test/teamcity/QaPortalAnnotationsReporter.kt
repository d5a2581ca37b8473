/*
 * Sends at most one solution annotation and one environment annotation, the first of each lookup,
 * plus every mute annotation. Each goes out as one metadata message named after its annotation
 * class.
 */
package com.jetbrains.rider.test.teamcity

import com.jetbrains.rider.test.annotations.KnownTestAnnotations
import org.testng.ITestResult

/** Sends the test's solution, environment and mute annotations as test metadata. */
class QaPortalAnnotationsReporter(private val testServiceMessageReporter: TestServiceMessageReporter) {
  fun reportTestAnnotations(testName: String, testResult: ITestResult) {
    val clazz = testResult.testClass.realClass
    val method = testResult.method.constructorOrMethod.method
    val annotations = listOfNotNull(KnownTestAnnotations.solutions(clazz, method).firstOrNull(),
                                    KnownTestAnnotations.requirements(clazz, method).firstOrNull()) +
                      KnownTestAnnotations.mutes(clazz, method)
    for (annotation in annotations) {
      // Mutes are not flattened here, so a Mutes container goes out as a single entry named Mutes.
      testServiceMessageReporter.reportMetadata(annotation.toString(), testName, name = annotation.annotationClass.java.simpleName)
    }
  }
}
