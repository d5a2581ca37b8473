package com.intellij.ide.remote;

/** The columns the machine-id query reads from Windows management: the board's serial number and the system UUID. */
enum WmiProperty {
  SerialNumber, UUID
}
