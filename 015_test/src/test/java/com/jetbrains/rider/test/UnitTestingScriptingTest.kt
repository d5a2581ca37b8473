package com.jetbrains.rider.test

import com.intellij.openapi.project.Project
import com.jetbrains.dotCover.ui.coverageTree.RiderDotCoverCoverageTreeNode
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.RdDotCoverCoverageNode
import com.jetbrains.rider.model.RdUnitTestStatus
import com.jetbrains.rider.model.rdUnitTestHost
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.test.scriptingApi.CoverageNodePredicate
import com.jetbrains.rider.test.scriptingApi.NoCoverageNodePredicate
import com.jetbrains.rider.test.scriptingApi.RiderUnitTestScriptingFacade
import kotlinx.coroutines.runBlocking
import java.time.Duration
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class UnitTestingScriptingTest {
  @Test
  fun `a run of all tests in the solution gives each test the result the test command reports`() {
    val folder = kotlin.io.path.createTempDirectory("ut").toFile()
    folder.resolve("T.cs").writeText("namespace N {\n class T {\n  [Fact]\n  public void A() {}\n  [Fact]\n  public void B() {}\n  public void C() {}\n }\n}\n")
    folder.resolve("test.sh").writeText("echo '  Passed A [1 ms]'\necho '  Failed B [1 ms]'\n")
    System.setProperty("rider.test.command", "sh test.sh")
    val project = Project("ut", folder.path)
    val facade = RiderUnitTestScriptingFacade(project, Lifetime.Eternal)
    runBlocking { facade.runAllTestsInSolutionSuspending(Duration.ofSeconds(20), Duration.ofSeconds(5)) }
    facade.close()
    val session = project.solution.rdUnitTestHost.sessions.values.single()
    assertEquals(mapOf("N.T.A" to RdUnitTestStatus.Success, "N.T.B" to RdUnitTestStatus.Failed),
                 session.elements.values.associate { it.id to it.status.valueOrNull })
    assertEquals(1, session.launchCount.valueOrNull)
  }

  @Test
  fun `coverage node predicates find nodes under collapsed branches and match only the values given`() {
    fun node(id: Int, name: String, percent: Int, total: Long, uncovered: Long) =
      DefaultMutableTreeNode(RiderDotCoverCoverageTreeNode(RdDotCoverCoverageNode(id, name, percent, total, uncovered)))
    val root = node(1, "Total", 50, 10, 5).apply { add(node(2, "Calc", 100, 4, 0).apply { add(node(3, "Add", 100, 2, 0)) }) }
    val tree = JTree(root)
    assertTrue(CoverageNodePredicate("Total", 50, 10, 5).test(tree))
    assertFalse(CoverageNodePredicate("Total", 50, 10, 4).test(tree))
    assertTrue(CoverageNodePredicate("Add", coveragePercent = 100).test(tree))
    assertTrue(NoCoverageNodePredicate("Sub").test(tree))
    assertFalse(NoCoverageNodePredicate("Add").test(tree))
  }
}
