package com.jetbrains.rider.test.framework

import com.intellij.openapi.util.SystemInfo
import com.intellij.platform.testFramework.core.FileComparisonFailedError
import com.intellij.util.system.CpuArch
import com.jetbrains.rdclient.testFramework.getGoldFile
import com.jetbrains.rdclient.testFramework.normalizeLineEndings
import com.jetbrains.rider.test.fixBom
import com.jetbrains.rider.test.maskCopyright
import com.jetbrains.rider.test.maskGuid
import java.io.File
import java.io.PrintStream
import java.io.StringWriter
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerException
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.w3c.dom.Node
import org.xmlunit.builder.DiffBuilder
import org.xmlunit.diff.DefaultNodeMatcher
import org.xmlunit.diff.ElementSelector
import org.xmlunit.diff.ElementSelectors

/**
 * Returns the first OS that matches; on any other OS it returns an empty string, so no suffix is
 * added.
 */
fun getGoldFileOsDependentSuffix(): String {
  if (SystemInfo.isWindows) return "_win"
  if (SystemInfo.isLinux) return "_linux"
  if (SystemInfo.isMac) return "_mac"
  return ""
}

/**
 * An empty result on other architectures means no architecture suffix is tried.
 */
fun getGoldFileArchDependentSuffix(): String {
  if (CpuArch.isArm64()) return "_arm64"
  if (CpuArch.isIntel64()) return "_x64"
  return ""
}

/**
 * The default empty suffix becomes the list [""], which joins to no extra suffix.
 */
public fun executeWithGold(testFile: String, goldFileSuffix: String = "", action: (PrintStream) -> Unit) {
  return executeWithGold(File(testFile), listOf(goldFileSuffix), action)
}

public fun executeWithGold(testFile: String, goldFileSuffixList: List<String>, action: (PrintStream) -> Unit) {
  return executeWithGold(File(testFile), goldFileSuffixList, action)
}

public fun executeWithGold(testFile: File, goldFileSuffix: String, action: (PrintStream) -> Unit) =
    executeWithGold(testFile, listOf(goldFileSuffix), action) {
      goldFile: File, tempFile: File -> compareText(goldFile, tempFile)
    }

public fun executeWithGold(testFile: File, action: (PrintStream) -> Unit) =
    executeWithGold(testFile, emptyList(), action) {
        goldFile: File, tempFile: File -> compareText(goldFile, tempFile)
    }

public fun executeWithGold(testFile: File, goldFileSuffixList: List<String>, action: (PrintStream) -> Unit) =
    executeWithGold(testFile, goldFileSuffixList, action) {
      goldFile: File, tempFile: File -> compareText(goldFile, tempFile)
    }

/**
 * Order matters: the gold file is located first, because the tmp file is created beside it; the
 * comparison runs only if the gold file exists.
 */
public fun executeWithGold(testFile: File, goldFileSuffixList: List<String> = emptyList(),
                           action: (PrintStream) -> Unit,
                           comparator: (File, File) -> Unit) {
  val finalGoldFile = findGoldFile(testFile, goldFileSuffixList)
  val tmpFile = createTempFileAndPerformAction(finalGoldFile, action)
  val goldFile = finalGoldFile.getGoldFile()

  if (!handleGoldFileExistence(goldFile, tmpFile)) return

  compareAndHandleResults(goldFile, tmpFile, comparator)
}

/**
 * Builds every proper ordered subset of the suffixes, each joined into one string, with no
 * duplicates, because each recursion only removes items at or after startIndex. Example: [a,b,c]
 * gives "ab", "ac", "a", "bc", "b", "c", "", so the empty suffix, meaning the plain file, always
 * comes last.
 */
private fun getSuffixesOrderedCombinations(suffixList: List<String>, startIndex: Int = 0): List<String> {
  val result = mutableListOf<String>()
  for (ind in suffixList.size - 1 downTo startIndex) {
    val currentPrefix = suffixList.toMutableList()
    currentPrefix.removeAt(ind)

    result.add(currentPrefix.joinToString(""))
    result.addAll(getSuffixesOrderedCombinations(currentPrefix, ind))
  }

  return result
}

private fun findGoldFile(testFile: File, suffixList: List<String>): File {
  // Tries the most specific name first. Example: user suffix "_x" on Windows x64 tries
  // "_x_win_x64", then "_x_win", "_x_x64", "_x", "_win_x64", "_win", "_x64" and finally "".
  val suffixesWithOsDependent = suffixList + getGoldFileOsDependentSuffix() + getGoldFileArchDependentSuffix()
  val combinedSuffixes = listOf(suffixesWithOsDependent.joinToString("")) + getSuffixesOrderedCombinations(suffixesWithOsDependent)

  for (suffix in combinedSuffixes) {
    val goldFileWithSuffix = testFile.getFileWithNameSuffix(suffix)
    frameworkLogger.info("Current file: ${goldFileWithSuffix.name}")
    // Existence is checked on the ".gold" sibling, but the base name is returned, since callers
    // derive both the .gold and .tmp names from it.
    if (goldFileWithSuffix.getGoldFile().exists()) {
      return goldFileWithSuffix
    }
  }

  frameworkLogger.info("Nothing found with suffixes, fallback to default $testFile")
  return testFile
}

/**
 * Uses a fixed order, OS plus architecture, then OS alone, then architecture alone, and ignores
 * caller suffixes.
 */
private fun getSystemDependentGoldFile(testFile: File): File {
  val suffixesList = listOf(getGoldFileOsDependentSuffix() + getGoldFileArchDependentSuffix(),
                            getGoldFileOsDependentSuffix(),
                            getGoldFileArchDependentSuffix())
  for (suffix in suffixesList) {
    val goldFileWithSuffix = testFile.getFileWithNameSuffix(suffix)
    if (goldFileWithSuffix.getGoldFile().exists()) {
      return goldFileWithSuffix
    }
  }
  return testFile
}

fun getGoldFileText(testGoldFile: File): String {
  // Dropping "\r" leaves only "\n" line endings in the returned text.
  return getSystemDependentGoldFile(testGoldFile.getFileWithNameSuffix("")).getGoldFile().readText().replace("\r", "")
}

/**
 * Any earlier tmp file is deleted first, so stale output cannot be mistaken for this run.
 */
private fun createTempFileAndPerformAction(goldFileWithSuffix: File, action: (PrintStream) -> Unit): File {
  val tmpFile = goldFileWithSuffix.createTmpFile()
  val printStream = PrintStream(tmpFile.path, "UTF-8")
  try {
    action(printStream)
    printStream.flush()
  } catch (t: Throwable) {
    // The partial output is logged and the original throwable is rethrown; the finally block still
    // closes the stream.
    frameworkLogger.warn("Exception occurred while executing test (will be rethrown): ${t.localizedMessage}. Tmp path: file:///${tmpFile.invariantSeparatorsPath}\nGold path: file:///${goldFileWithSuffix.getGoldFile().invariantSeparatorsPath}\nTest data written partially:\n${tmpFile.readText()}")
    throw t
  } finally {
    printStream.close()
  }
  // Masking runs only after a successful run and after close, so the whole output is on disk
  // before it is rewritten.
  tmpFile.updateTextInFile { text -> text.maskGuid().maskCopyright() }
  return tmpFile
}

@Suppress("SSBasedInspection")
private fun File.updateTextInFile(action: (String) -> String) {
  writeText(action(readText()))
}

private fun File.createGoldFile(content: String) {
  if (!exists()) {
    assert(createNewFile())
  }
  writeText(content)
}

private fun reportFileComparisonFailedError(message: String,
                                            expected: String,
                                            actual: String,
                                            expectedFile: File,
                                            actualFile: File): FileComparisonFailedError {
  return FileComparisonFailedError(message, expected, actual, expectedFile.path, actualFile.path)
}

/**
 * A mismatch is reported only through FileComparisonFailedError; it is logged, and the tmp file is
 * kept for inspection. Any other exception propagates.
 */
private fun compareAndHandleResults(goldFile: File, tmpFile: File, compare: (File, File) -> Unit) {
  try {
    compare(goldFile, tmpFile)
  } catch (e: FileComparisonFailedError) {
    frameworkLogger.error(e)
    return
  }

  // if expected = real
  tmpFile.delete()
  return
}

@Suppress("UnstableApiUsage")
private fun handleGoldFileExistence(goldFile: File, tmpFile: File): Boolean {
  if (!goldFile.exists()) {
    if (TeamCityHelper.isUnderTeamCity) {
      // do not create gold files under TeamCity
      frameworkLogger.error("Gold file was not found, actual content will be attached: ${tmpFile.name}")
    }
    else {
      // Outside TeamCity, the actual output becomes the new gold file and the tmp copy is removed.
      goldFile.createGoldFile(tmpFile.readText())
      tmpFile.delete()
      frameworkLogger.error("Gold file was not found, a new file created with actual content:\nfile:///${goldFile.invariantSeparatorsPath}")
    }
    return false
  }
  return true
}

fun compareText(goldFile: File, tempFile: File) {
  frameworkLogger.info("Start comparing...\nfile:///${goldFile.invariantSeparatorsPath}\nfile:///${tempFile.invariantSeparatorsPath}")
  // Both texts are normalised in the same way, so line-ending, separator and BOM differences never
  // cause a mismatch. The diff in the message is built from the raw files.
  val goldText = goldFile.readText().normalizeLineEndings().normalizeSeparators().fixBom()
  val tempText = tempFile.readText().normalizeLineEndings().normalizeSeparators().fixBom()
  if (goldText != tempText) {
   throw reportFileComparisonFailedError("Text mismatch:\n" + GoldDiffGenerator().generateDiff(goldFile, tempFile), goldText, tempText, goldFile, tempFile)
  }

  frameworkLogger.info("Files are identical")
}

/**
 * @param newExtension true: file.ext -> file<extension>, false: file.ext -> file.ext<extension>
 */
private fun createFileWithExtension(file: File, extension: String, newExtension: Boolean = true): File {
  // Example: "a.txt" with ".tmp" gives "a.tmp" when newExtension is true, and "a.txt.tmp" when it
  // is false. Deleting first clears old contents, and mkdirs ensures the parent directory exists.
  val tmpFile =
    if (newExtension)
      File(file.parent, file.nameWithoutExtension + extension)
    else
      File(file.parent, file.name + extension)
  tmpFile.delete()
  tmpFile.parentFile.mkdirs()
  tmpFile.createNewFile()
  return tmpFile
}

public fun File.getFileWithNameSuffix(fileNameSuffix: String): File {
  if (fileNameSuffix.isEmpty()) return this
  // The suffix goes before the extension: "test.cs" with "_win" gives "test_win.cs". A file with
  // no extension gets no dot.
  return File(parent, nameWithoutExtension + fileNameSuffix + (if (extension.isEmpty()) "" else ".${extension}"))
}

private fun File.getGoldFile(): File {
  return getFileWithExtension(".gold")
}

private fun File.createTmpFile(newExtension: Boolean = true): File {
  return createFileWithExtension(this, ".tmp", newExtension)
}

fun File.getFileWithExtension(extension: String): File {
  // nameWithoutExtension strips only the last extension: "test_win.cs" with ".gold" gives
  // "test_win.gold".
  return File(parent, nameWithoutExtension + extension)
}

@Suppress("UnstableApiUsage")
fun compareXml(caption: String, testFile: File, goldFile: File, node: String, attr: String = "") {
  frameworkLogger.info("Start comparing xml after $caption...\nfile:///${goldFile.invariantSeparatorsPath}\nfile:///${testFile.invariantSeparatorsPath}")

  // With newExtension false, the tmp file is named after the whole gold name, for example
  // "x.gold.tmp", and the test file is copied over it.
  val tmpFile = File(goldFile.parent, goldFile.name).createTmpFile(false)
  testFile.copyTo(tmpFile, true)

  if (!handleGoldFileExistence(goldFile, tmpFile)) return

  val dbf = DocumentBuilderFactory.newInstance()
  // do not resolve external entities
  dbf.setFeature("http://xml.org/sax/features/external-general-entities", false)
  dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
  dbf.isExpandEntityReferences = false
  val db = dbf.newDocumentBuilder()
  val f1 = db.parse(goldFile)
  val groups1 = findNodes(f1.documentElement, node)

  val f2 = db.parse(tmpFile)
  val groups2 = findNodes(f2.documentElement, node)

  val sb = StringBuilder()

  // Without attr, elements pair up only when their name, all attributes and text agree. With attr,
  // they pair up by name plus that attribute's value.
  val elementSelectors = if (attr.isEmpty())
    ElementSelectors.and(ElementSelectors.byNameAndAllAttributes, ElementSelectors.byNameAndText)
  else
    ElementSelectors.byNameAndAttributes(attr)

  // The nth matching element in the gold file is compared with the nth one in the test file.
  // Control-side differences are prefixed "-" and test-side differences "+".
  while (groups1.hasNext() && groups2.hasNext()) {
    val next1 = groups1.next()
    val next2 = groups2.next()

    val diff = DiffBuilder.compare(next1).withTest(next2).withNodeMatcher(DefaultNodeMatcher(elementSelectors))
      .ignoreWhitespace().ignoreComments().checkForSimilar().build()

    for (t in diff.differences) {
      if(t.comparison.controlDetails.target!=null) sb.append("- " + nodeToString(t.comparison.controlDetails.target))
      if(t.comparison.testDetails.target!=null) sb.append("+ " + nodeToString(t.comparison.testDetails.target))
    }
  }

  // Elements left over on either side are reported whole.
  while (groups1.hasNext()) {
    sb.append("- ${nodeToString(groups1.next())}\n")
  }

  while (groups2.hasNext()) {
    sb.append("+ ${nodeToString(groups2.next())}\n")
  }

  // An empty buffer means no differences. Otherwise the failure is logged, not thrown, and the tmp
  // file is kept.
  if (sb.isEmpty()) {
    frameworkLogger.info("files are identical")
    tmpFile.delete()
  } else {
    frameworkLogger.error(reportFileComparisonFailedError("Xml file comparison failed:\nexpected: file:///${goldFile.invariantSeparatorsPath}\ngot: file:///${testFile.invariantSeparatorsPath}\nDiff:\n$sb", goldFile.readText(), tmpFile.readText(), goldFile, tmpFile))
  }
}

private fun findNodes(node: Node, nodeName: String): Iterator<Node> {
  val result = arrayListOf<Node>()
  findNodes(node, nodeName, result)
  return result.iterator()
}

/**
 * Depth-first in document order. The search stops descending at a match, so same-named elements
 * nested inside a match are not collected separately. A node with no children yields the empty
 * range 0..-1.
 */
private fun findNodes(current: Node, nodeName: String, result: MutableList<Node>): MutableList<Node> {
  if (current.getNodeName() == nodeName) {
    result.add(current)
  } else {
    val children = current.childNodes
    for (i in 0..children.length - 1) {
      val node = children.item(i)
      findNodes(node, nodeName, result)
    }
  }

  return result
}

/**
 * On a TransformerException only a note is printed, and whatever was written so far, possibly
 * nothing, is returned.
 */
fun nodeToString(node: Node): String {
  val sw = StringWriter()
  try {
    val t = TransformerFactory.newInstance().newTransformer()
    t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes")
    t.setOutputProperty(OutputKeys.INDENT, "yes")
    t.transform(DOMSource(node), StreamResult(sw))
  } catch (te: TransformerException) {
    println("nodeToString Transformer Exception")
  }
  return sw.toString()
}
