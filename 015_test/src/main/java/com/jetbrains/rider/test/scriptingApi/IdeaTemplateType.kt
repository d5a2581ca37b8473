/*
 * Template kinds, each paired with its display type name string.
 */
package com.jetbrains.rider.test.scriptingApi

enum class IdeaTemplateType(val type:String)
{
    XML("XML File"),
    HTML("HTML File")
}
