// Stand-in for the product frontend's NuGet state text (host code, not fetched).
package com.jetbrains.rider.nuget

import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rider.model.NuGetStateInfo

fun IPropertyView<NuGetStateInfo>.toUserString(): String = value.let { if (it.note.isEmpty()) it.phase else "${it.phase}: ${it.note}" }
