// Stand-in for the product frontend's unit test session descriptor (host code, not fetched): a session of the
// unit test tree and its protocol model.
package com.jetbrains.rider.unitTesting.trees

import com.jetbrains.rider.model.RdUnitTestSession

class RiderUnitTestTreeSessionDescriptor(val rdSession: RdUnitTestSession)
