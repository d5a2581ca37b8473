package com.intellij.ide.actions.links;

/**
 * A key of the value bus ({@link RemoteMessageBus}); keys compare by identity.
 * The static flags are the switches the session and tip code reads and sets.
 */
public final class ClientStatus<T> {
  private static boolean strict;
  private static boolean lenient;
  private static boolean primary;
  private static boolean secondary;
  private static boolean guestStatus;
  private static boolean guestAvailability;

  private final String name;

  public ClientStatus(String name) {
    this.name = name;
  }

  public String getName() { return name; }

  @Override
  public String toString() { return name; }

  public static boolean isStrict() { return strict; }
  public static void setStrict(boolean value) { strict = value; }
  public static boolean isLenient() { return lenient; }
  public static void setLenient(boolean value) { lenient = value; }
  public static boolean isPrimary() { return primary; }
  public static void setPrimary(boolean value) { primary = value; }
  public static boolean isSecondary() { return secondary; }
  public static void setSecondary(boolean value) { secondary = value; }
  public static boolean getGuestStatus() { return guestStatus; }
  public static void setGuestStatus(boolean value) { guestStatus = value; }
  public static boolean getGuestAvailability() { return guestAvailability; }
  public static void setGuestAvailability(boolean value) { guestAvailability = value; }
}
