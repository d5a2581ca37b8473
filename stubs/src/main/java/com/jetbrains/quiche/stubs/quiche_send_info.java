// Stand-in for the JNA binding of the native QUIC library (quiche). No registry serves that binding or the native
// library itself, so this is only a plain mirror of the C struct quiche_send_info (sockaddr_storage from/to, their
// lengths, the send time) laid over memory the caller owns; nothing here loads the library.
package com.jetbrains.quiche.stubs;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

@Structure.FieldOrder({"from", "from_len", "to", "to_len", "at_sec", "at_nsec"})
public class quiche_send_info extends Structure {
  public byte[] from = new byte[128];
  public int from_len;
  public byte[] to = new byte[128];
  public int to_len;
  public long at_sec;
  public long at_nsec;

  public quiche_send_info() {
  }

  public quiche_send_info(Pointer memory) {
    super(memory);
  }
}
