package com.jetbrains.hashing;

/** A file of a plug-in descriptor: its path, two attributes the descriptor names, and its MD5 sum. */
public final class PluginEntry {
  private final String path;
  private final String first;
  private final String second;
  private final String md5;

  PluginEntry(String path, String first, String second, String md5) {
    this.path = path;
    this.first = first;
    this.second = second;
    this.md5 = md5;
  }
}
