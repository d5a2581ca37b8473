/*
 * Names a test-data archive, its repository and a top-folder flag; toString joins those three with
 * commas.
 */
package com.jetbrains.rider.test.suplementary

open class TestDataFromRepo(
    var zipName: String,
    var repoUrl: String,
    var skipTopFolder: Boolean,
    var description: String = "") {

    override fun toString(): String {
        return zipName + ", " + repoUrl + ", " + skipTopFolder
    }
}
