/*
 * A named solution archive taken from one fixed repository address and exposed through
 * ITestSolution.
 */
package com.jetbrains.rider.test.suplementary

class TestSolutionFromRepo(override var name: String, zipName: String, slnName: String = "", skipTopFolder: Boolean, description: String = "") : TestDataFromRepo(zipName, "https://packages.jetbrains.team/files/p/net/test-data", skipTopFolder, description), ITestSolution {
    override fun toString(): String {
        return name
    }

    /**
     * The secondary constructors set skipTopFolder to true and slnName to empty.
     */
    constructor(name: String, zipName: String, description: String = ""): this(name, zipName, true, description)
    constructor(name: String, zipName: String, skipTopFolder: Boolean, description: String = ""): this(name, zipName, "", skipTopFolder, description)

    override var slnName: String = slnName
        get() {
            // An empty slnName resolves on each read to name plus ".sln", so "Demo" gives
            // "Demo.sln".
            return if (field.isEmpty()) name + ".sln" else field
        }
}
