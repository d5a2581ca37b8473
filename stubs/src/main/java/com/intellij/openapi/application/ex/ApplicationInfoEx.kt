// Stand-in for the IDE platform's extended product information (host code, not fetched): the subscription form
// and tips settings come from the system properties idea.subscription.form.id and idea.subscription.tips.
package com.intellij.openapi.application.ex

import com.intellij.openapi.application.ApplicationInfo

abstract class ApplicationInfoEx : ApplicationInfo() {
  open fun getSubscriptionFormId(): String? = System.getProperty("idea.subscription.form.id")

  open fun areSubscriptionTipsAvailable(): Boolean = System.getProperty("idea.subscription.tips").toBoolean()
}
