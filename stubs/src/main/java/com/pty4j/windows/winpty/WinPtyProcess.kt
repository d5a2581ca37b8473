// Stand-in for the pseudo-terminal library's Windows process (host library, not fetched): never made on
// the stand-in host, which starts plain processes.
package com.pty4j.windows.winpty

abstract class WinPtyProcess : Process() {
  abstract fun getChildProcessId(): Int
}
