package com.intellij.ide.connection.confirm;

import com.intellij.ide.confirm.ActionNameResolver;

/** The connection confirmation when it is not switched on for the product: nothing is asked. */
public class InactiveHandler implements ConnectionListener {
  @Override
  public void connect(ActionNameResolver resolver, long key) {
  }
}
