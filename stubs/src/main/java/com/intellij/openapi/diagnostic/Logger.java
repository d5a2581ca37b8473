// Stand-in for the IDE platform's logger (host code, not fetched): writes through java.util.logging,
// trace at FINER and debug at FINE, so the levels follow the java.util.logging configuration.
package com.intellij.openapi.diagnostic;

import java.util.logging.Level;

public class Logger {
  private final java.util.logging.Logger delegate;

  protected Logger(String name) {
    delegate = java.util.logging.Logger.getLogger(name);
  }

  public static Logger getInstance(String category) {
    return new Logger(category);
  }

  public static Logger getInstance(Class<?> cl) {
    return new Logger("#" + cl.getName());
  }

  public boolean isTraceEnabled() {
    return delegate.isLoggable(Level.FINER);
  }

  public void trace(String message) {
    delegate.log(Level.FINER, message);
  }

  public void trace(Throwable t) {
    delegate.log(Level.FINER, String.valueOf(t), t);
  }

  public boolean isDebugEnabled() {
    return delegate.isLoggable(Level.FINE);
  }

  public void debug(String message) {
    delegate.log(Level.FINE, message);
  }

  public void debug(String message, Throwable t) {
    delegate.log(Level.FINE, message, t);
  }

  public void info(String message) {
    delegate.log(Level.INFO, message);
  }

  public void info(String message, Throwable t) {
    delegate.log(Level.INFO, message, t);
  }

  public void warn(String message) {
    delegate.log(Level.WARNING, message);
  }

  public void warn(String message, Throwable t) {
    delegate.log(Level.WARNING, message, t);
  }

  public void warn(Throwable t) {
    delegate.log(Level.WARNING, String.valueOf(t.getMessage()), t);
  }

  public void error(String message) {
    delegate.log(Level.SEVERE, message);
  }

  /** Logs the message [message] makes. */
  public void error(java.util.function.Supplier<String> message) {
    error(message.get());
  }

  public void error(String message, Throwable t) {
    delegate.log(Level.SEVERE, message, t);
  }

  public void debug(Throwable t) {
    debug(String.valueOf(t));
  }

  public void error(Throwable t) {
    delegate.log(Level.SEVERE, String.valueOf(t.getMessage()), t);
  }

  /** Makes the loggers of a host that installs a factory. */
  public interface Factory {
    Logger getLoggerInstance(String category);
  }

  private static volatile Class<? extends Factory> factoryClass;

  /** Installs the factory class, as the host's start-up does; the first install initialises logging. */
  public static void setFactory(Class<? extends Factory> factory) {
    factoryClass = factory;
  }

  public static Class<? extends Factory> getFactory() {
    return factoryClass;
  }

  public static boolean isInitialized() {
    return factoryClass != null;
  }
}
