package com.jetbrains.dotTrace.ai.junie

import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path

class JunieEntryPointTest {
  @Test
  fun printsTheResultOfTheTaskForTheProjectSnapshots(@TempDir dir: Path) {
    val project = Files.createDirectories(dir.resolve("app"))
    Files.writeString(project.resolve("run1.dtp"), "")
    Files.writeString(project.resolve("notes.txt"), "")
    val prompt = Files.writeString(dir.resolve("prompt.txt"), "why is it slow?")
    val out = ByteArrayOutputStream()
    val old = System.out
    System.setOut(PrintStream(out, true))
    try {
      runBlocking { JunieEntryPoint().start(listOf("junie", project.toString(), prompt.toString())) }
    } finally {
      System.setOut(old)
    }
    assertTrue(out.toString().contains("1 snapshot(s) in app: run1.dtp"), out.toString())
  }
}
