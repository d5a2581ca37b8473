// Stand-in for the product frontend's C# language (host code, not fetched).
package com.jetbrains.rider.languages.fileTypes.csharp

import com.intellij.lang.Language

object CSharpLanguage : Language("C#")
