// Stand-in for the IDE's start-up stages (host code, not fetched): the host marks each stage it reaches.
package com.intellij.diagnostic;

public enum LoadingState {
  COMPONENTS_REGISTERED, CONFIGURATION_STORE_INITIALIZED, COMPONENTS_LOADED, APP_STARTED, APP_READY, PROJECT_OPENED;

  private static volatile LoadingState reached;

  /** The host has reached [state] (and every stage before it). */
  public static void setCurrentState(LoadingState state) {
    reached = state;
  }

  public boolean isOccurred() {
    LoadingState current = reached;
    return current != null && current.ordinal() >= ordinal();
  }
}
