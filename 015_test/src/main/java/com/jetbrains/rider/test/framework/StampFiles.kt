package com.jetbrains.rider.test.framework

/** The stamp files the tool cache writes into each folder; they are not counted as content. */
val STAMP_FILE_EXCLUDE_LIST: List<String> = listOf("jet-file-stamp.txt", "jet-time-stamp.txt")
