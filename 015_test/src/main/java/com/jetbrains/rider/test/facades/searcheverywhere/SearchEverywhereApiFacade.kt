/*
 * Declares the test contract for running go-to searches with a chosen contributor kind and
 * rendering their results as strings.
 */
package com.jetbrains.rider.test.facades.searcheverywhere

interface SearchEverywhereApiFacade {
  fun <T : Any> withGoToSession(contributorType: SEContributors, action: (((String, Boolean) -> List<Any>) -> T)): T
  fun getSymbolsAsStrings(items: List<Any>, includeContainerText: Boolean = false): List<String>

  enum class SEContributors {
    FileSearchEverywhereContributor,
    ClassSearchEverywhereContributor,
    ProtocolSymbolSearchEverywhereContributor
  }
}
