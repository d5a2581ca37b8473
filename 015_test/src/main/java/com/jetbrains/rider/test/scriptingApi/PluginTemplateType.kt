/*
 * Unreal plugin templates, each carrying a name string, e.g. UNREAL_PLUGIN_3PARTY_LIB carries
 * "Third Party Library".
 */
package com.jetbrains.rider.test.scriptingApi

enum class PluginTemplateType(val type: String) {

    UNREAL_PLUGIN_BLANK("Blank"),
    UNREAL_PLUGIN_BLUEPRINT_LIB("Blueprint Library"),
    UNREAL_PLUGIN_EDITOR_TOOLBAR_BUTTON("Editor Toolbar Button"),
    UNREAL_PLUGIN_EDITOR_STANDALONE_WINDOW("Editor Standalone Window"),
    UNREAL_PLUGIN_EDITOR_MODE("Editor Mode"),
    UNREAL_PLUGIN_3PARTY_LIB("Third Party Library")

}
