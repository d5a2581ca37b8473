package com.jetbrains.rider.test.framework

private const val DOTNET_NUGET_GALLERY_URL = "https://packages.vendor.example/nuget/p/net/test-data/v3/flatcontainer"
private const val DOTNET_NUGET_GALLERY_INDEX = "https://packages.vendor.example/nuget/p/net/test-data/v3/index.json"
private const val NUGET_UNPACK_TIMEOUT_MINUTES = 20L
private const val NUGET_UNPACK_CMD_TIMEOUT_SECONDS = 120L
/**
 * Interval in nanoseconds: 100_000_000 ns is 0.1 s.
 */
private const val NUGET_DOWNLOAD_PACKAGE_LOG_INTERVAL_NS: Int = 100_000_000
private const val NUGET_LOG_PROGRESS_INTERVAL_PERCENT = 0.5
/**
 * Two 16000 MB amounts, 32000 MB in total.
 */
private const val DISK_SPACE_REQ_LOCAL_MB = 16000 + 16000L
