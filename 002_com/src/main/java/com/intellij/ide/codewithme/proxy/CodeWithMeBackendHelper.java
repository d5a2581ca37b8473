package com.intellij.ide.codewithme.proxy;

import java.io.IOException;

/** The shared-session backend's addresses (from the {@code cwm.stop.share.url} system property). */
final class CodeWithMeBackendHelper {
  private CodeWithMeBackendHelper() {
  }

  static String getStopShareURL(long key) throws IOException {
    String url = System.getProperty("cwm.stop.share.url");
    if (url == null) {
      throw new IOException("no stop-share address");
    }
    return url;
  }
}
