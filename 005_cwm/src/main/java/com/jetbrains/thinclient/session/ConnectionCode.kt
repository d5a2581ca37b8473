package com.jetbrains.thinclient.session

/** How a guest's connection ended, as the exit code of the guest process. */
enum class ConnectionCode(val code: Int) {
  NO(0), YES(1), CONNECTION_DECLINED(2), SESSION_ENDED(3), GUEST_LIMIT_REACHED(4), CONNECTION_FAILED(5),
  NO_RETRIES_LEFT(6), SESSION_DOES_NOT_EXIST(7), CWM_CONNECTION_DECLINED(8), CWM_SESSION_ENDED(9), USER_KICKED(10),
  CWM_PROJECT_CLOSED(11), CWM_HOST_EXIT(12), CWM_CUSTOM_HTML_ERROR(13), CWM_PUBLIC_LINK_ERROR(14),
  OTHER_CONTROLLER_LAUNCHED(15), HOST_EXIT(16);

  fun toExitCode(): Int = code

  companion object {
    fun fromExitCode(exitCode: Int): ConnectionCode = entries.firstOrNull { it.code == exitCode } ?: CONNECTION_FAILED
  }
}
