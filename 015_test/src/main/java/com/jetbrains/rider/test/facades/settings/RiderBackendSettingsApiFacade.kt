/*
 * Inherits the default backend setting behaviour unchanged and adds nothing of its own.
 */
package com.jetbrains.rider.test.facades.settings

class RiderBackendSettingsApiFacade : DefaultBackendSettingsApiFacade() {
}
