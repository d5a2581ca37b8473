package com.intellij.platform.split.connection.controlCenterTab

/** The connection tab of one side (client or host); what the side customises is in [ConnectionConfigInternalWidgetTab]. */
interface ConnectionConfigInternalWidgetCustomizationSingleSide
