package example;

import com.intellij.platform.rpc.split.RdTransportFactoryClientKt;
import com.intellij.platform.rpc.split.RdTransportFactoryServerKt;
import com.jetbrains.rd.framework.Protocol;

/** Reaches the split part's suppliers as the host's Java side does: they are internal to Kotlin callers only. */
final class SplitSuppliers {
  static Object server(Protocol protocol) {
    return RdTransportFactoryServerKt.serverProtocolSupplier(protocol);
  }

  static Object client(Protocol protocol) {
    return RdTransportFactoryClientKt.clientProtocolSupplier(protocol);
  }
}
