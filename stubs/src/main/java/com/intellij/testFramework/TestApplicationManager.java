// Stand-in for the IDE test framework's application manager (host code, not fetched): starts the test
// application once and keeps the data provider of the project under test.
package com.intellij.testFramework;

public final class TestApplicationManager {
  private static volatile TestApplicationManager instance;
  private volatile TestDataProvider dataProvider;

  private TestApplicationManager() {
  }

  public static TestApplicationManager getInstanceIfCreated() {
    return instance;
  }

  public static synchronized TestApplicationManager getInstance() {
    if (instance == null) {
      TestApplicationStarter.start();
      instance = new TestApplicationManager();
    }
    return instance;
  }

  public TestDataProvider getDataProvider() {
    return dataProvider;
  }

  public void setDataProvider(TestDataProvider provider) {
    dataProvider = provider;
  }
}
