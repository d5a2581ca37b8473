package com.intellij.ide.actions.links;

import com.intellij.ide.confirm.LicenseContext;

import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

/** A value bus of one licence context: keyed values, subscriptions, mapped and combined keys. */
public interface ActionEvent2 {
  LicenseContext getService(long sessionId);

  Disposable2 subscribe(ClientStatus clientStatus, long sessionId, Consumer consumer);

  Disposable2 subscribePaired(ClientStatus first, long sessionId, ClientStatus second, Consumer consumer);

  void publish(ClientStatus clientStatus, Object value, long sessionId);

  Object fetchValue(ClientStatus clientStatus, long sessionId);

  Disposable2 subscribeMapped(ClientStatus toClientStatus, ClientStatus fromClientStatus, Function function, long sessionId);

  Disposable2 subscribeCombined(ClientStatus resultStatus, long sessionId, ClientStatus firstStatus, ClientStatus secondStatus, BiFunction function);
}
