/*
 * A solution in test data, named by the last segment of a relative path.
 */
package com.jetbrains.rider.test.suplementary

class TestSolutionFromTestData(var nameWithRelativePath: String, slnName: String = "", var path: String) : ITestSolution {
    /**
     * "Group/Sub/Demo" gives name "Demo"; the secondary constructors set path to "Group/Sub".
     */
    override var name: String = RiderTestUtils.extractName(nameWithRelativePath)


    override fun toString(): String {
        return name
    }

    constructor(nameWithRelativePath: String): this(nameWithRelativePath, "", RiderTestUtils.extractPath(nameWithRelativePath))

    constructor(nameWithRelativePath: String, slnName: String = ""): this(nameWithRelativePath, slnName, RiderTestUtils.extractPath(nameWithRelativePath))

    override var slnName: String = slnName
        get() {
            // An empty slnName falls back to name plus ".sln", which gives "Demo.sln" here.
            return if (field.isEmpty()) name + ".sln" else field
        }
}
