package com.intellij.ide.actions.links;

import com.intellij.ide.confirm.LicenseContext;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class RemoteMessageBusTest {
  @Test
  void publishesMapsAndCombines() {
    RemoteMessageBus bus = new RemoteMessageBus(new LicenseContext("test"), 0L);
    ClientStatus<String> a = new ClientStatus<>("a");
    ClientStatus<String> b = new ClientStatus<>("b");
    ClientStatus<Object> length = new ClientStatus<>("len");
    ClientStatus<Object> both = new ClientStatus<>("both");
    List<Object> seen = new ArrayList<>();
    bus.subscribe(a, 0L, seen::add);
    bus.subscribeMapped(length, a, v -> ((String) v).length(), 0L);
    bus.subscribeCombined(both, 0L, a, b, (x, y) -> x + "+" + y);

    bus.publish(a, "abc", 0L);
    bus.publish(a, "abc", 0L);
    bus.publish(b, "z", 0L);

    assertEquals(List.of("abc"), seen);
    assertEquals(3, bus.fetchValue(length, 0L));
    assertEquals("abc+z", bus.fetchValue(both, 0L));
  }
}
