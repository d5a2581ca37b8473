/*
 * Mutable name and solution-file name describing one test solution.
 */
package com.jetbrains.rider.test.suplementary

interface ITestSolution {
    var name : String
    var slnName : String
}
