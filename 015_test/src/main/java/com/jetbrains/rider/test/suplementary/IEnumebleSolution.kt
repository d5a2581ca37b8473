/*
 * Contract for enum-style solution entries exposing an id and a solution.
 */
package com.jetbrains.rider.test.suplementary

interface IEnumebleSolution {
     fun get(): ITestSolution
     val testSolutionId: String
}
