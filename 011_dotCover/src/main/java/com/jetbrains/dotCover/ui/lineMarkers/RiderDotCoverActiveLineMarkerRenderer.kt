package com.jetbrains.dotCover.ui.lineMarkers

import com.intellij.openapi.editor.markup.LineMarkerRenderer
import com.jetbrains.rider.model.RdDotCoverLineMarkerShape

/** The gutter marker of a covered line: its shape, whether it is faded, and its tooltip. */
class RiderDotCoverActiveLineMarkerRenderer(val markerShape: RdDotCoverLineMarkerShape, val faded: Boolean, val tooltipText: String?) : LineMarkerRenderer
