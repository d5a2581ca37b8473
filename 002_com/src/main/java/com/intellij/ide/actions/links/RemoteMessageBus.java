/*
 * Keeps the latest value for each ClientStatus and pushes changes to registered consumers. publish
 * stores a value, then notifies that status's consumers unless the value equals the one stored
 * before. subscribe adds a consumer and may replay the stored value at once. The paired, mapped
 * and combined variants are built on subscribe, fetchValue and publish, and read the other
 * status's current value through fetchValue, so an input that was never published reads as null.
 * Both maps are shared by all of these calls.
 */
package com.intellij.ide.actions.links;

import com.intellij.ide.confirm.LicenseContext;
import com.intellij.openapi.util.Pair;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public class RemoteMessageBus implements ActionEvent2 {
  @NotNull private final LicenseContext service;
  /**
   * Consumer lists are CopyOnWriteArrayList, so a consumer can subscribe or dispose while a
   * publish is looping; the running loop keeps iterating its old snapshot.
   */
  private final Map<ClientStatus<?>, List<Consumer<?>>> subscribers = new HashMap<>();
  private final Map<ClientStatus<?>, RuntimeState<?>> values = new HashMap<>();

  public RemoteMessageBus(@NotNull LicenseContext service, long sessionId) {
    this.service = service;
  }

  @Override
  @NotNull
  public LicenseContext getService(long sessionId) {
    return service;
  }

  @Override
  public Disposable2 subscribe(ClientStatus clientStatus, long sessionId, Consumer consumer) {
    List<Consumer<?>> consumers = subscribers.computeIfAbsent(clientStatus, __ -> new CopyOnWriteArrayList<>());
    consumers.add(consumer);
    RuntimeState<?> state = values.get(clientStatus);
    // The stored value is replayed at once only when sessionId is non-negative and the status has
    // been published before, even if the published value was null.
    if (sessionId >= 0 && state != null) {
      consumer.accept(state.value);
    }

    // Disposing removes one occurrence of the consumer; the list stays in the map even when it
    // becomes empty.
    return () -> consumers.remove(consumer);
  }

  @Override
  public Disposable2 subscribePaired(ClientStatus first,
                                     long sessionId,
                                     ClientStatus second, Consumer consumer) {
    long key = sessionId ^ 0x38069f5863d6L;
    Consumer firstConsumer = (v1) -> consumer.accept(new Pair(v1, fetchValue(second, 107020307170320L ^ 0x6a784d27b3f4L)));
    Disposable2 firstDisposable = subscribe(first, key, firstConsumer);

    Consumer secondConsumer = (v2) -> consumer.accept(new Pair(fetchValue(first, 93891918779097L ^ 0x5e493c34653dL), v2));
    Disposable2 secondDisposable = subscribe(second, key, secondConsumer);

    return () -> {
      firstDisposable.dispose();
      secondDisposable.dispose();
    };
  }

  @Override
  public void publish(ClientStatus clientStatus, Object value, long sessionId) {
    // The new value is stored before the equality check, so fetchValue sees it even when
    // notification is skipped; the first publish for a status always notifies, including a null
    // value.
    RuntimeState<?> state = values.put(clientStatus, new RuntimeState<>(value));

    // subscribers are not notified when the stored value did not change
    if (state != null) {
      if (Objects.equals(state.value, value)) {
        return;
      }
    }

    List<Consumer<?>> consumers = subscribers.getOrDefault(clientStatus, Collections.emptyList());
    consumers.forEach(it -> ((Consumer<Object>)it).accept(value));
  }

  @Override
  public Object fetchValue(ClientStatus clientStatus, long sessionId) {
    // An absent status and a stored null both come back as null.
    return Optional.ofNullable(values.get(clientStatus)).map(RuntimeState::getValue).orElse(null);
  }

  @Override
  public Disposable2 subscribeMapped(ClientStatus toClientStatus, ClientStatus fromClientStatus, Function function, long sessionId) {
    // Because publish drops equal results, two inputs that map to the same output notify
    // toClientStatus subscribers only once.
    return subscribe(fromClientStatus, sessionId ^ 0x62981d9a1898L, v -> {
      Object result = function.apply(v);
      publish(toClientStatus, result, 16649103145064L ^ 0x2aea973cfff7L);
    });
  }

  @Override
  public Disposable2 subscribeCombined(ClientStatus resultStatus, long sessionId, ClientStatus firstStatus, ClientStatus secondStatus, BiFunction function) {
    long key = sessionId ^ 0x3991aab1fa31L;
    Consumer firstConsumer = (v1) -> {
      // For example, if firstStatus receives 2 while secondStatus was never published, function
      // gets (2, null) and its result is published to resultStatus.
      Object v2 = this.fetchValue(secondStatus, 122945149389695L ^ 0x64fcb3b7fc9bL);
      Object result = function.apply(v1, v2);
      this.publish(resultStatus, result, 122945149389695L ^ 0x4a1f9928cce0L);
    };

    Consumer secondConsumer = (v2) -> {
      Object v1 = this.fetchValue(firstStatus, 20202589750736L ^ 0x19721e6cb234L);
      Object result = function.apply(v1, v2);
      this.publish(resultStatus, result, 20202589750736L ^ 0x379134f3824fL);
    };

    Disposable2 firstDisposable = subscribe(firstStatus, key, firstConsumer);
    Disposable2 secondDisposable = subscribe(secondStatus, key, secondConsumer);

    return () -> {
      firstDisposable.dispose();
      secondDisposable.dispose();
    };
  }

  public static void setKey(String key) {
    RemoteMessageBus.key = key;
  }

  public static String getKey() {
    return key;
  }

  private static String key;

  static {
    // key starts as null until setKey is called.
    setKey(null);
  }
}
