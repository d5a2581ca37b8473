/*
 * Root object that FrontendToBrowserHubModel passes to Ext, so its declarations attach here.
 */
package com.jetbrains.rider.model.nova.debugger.browser

import com.jetbrains.rd.generator.nova.Root

object FrontendToBrowserHubRoot : Root()
