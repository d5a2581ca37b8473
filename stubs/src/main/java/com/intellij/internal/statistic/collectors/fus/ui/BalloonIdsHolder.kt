// Stand-in for the IDE platform's usage statistics of notification balloons (host code, not fetched): a
// plug-in tells the ids of the balloons it shows.
package com.intellij.internal.statistic.collectors.fus.ui

interface BalloonIdsHolder {
  fun getBalloonIds(): List<String>
}
