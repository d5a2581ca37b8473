package com.intellij.ide.connection.confirm;

import com.intellij.ide.confirm.ActionNameResolver;

/** Asked to confirm a connection for a product (the startup checks pick the active or the inactive one). */
public interface ConnectionListener {
  void connect(ActionNameResolver resolver, long key);
}
