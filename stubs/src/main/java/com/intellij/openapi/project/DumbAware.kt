// Stand-in for the IDE platform's dumb-aware marker (host code, not fetched): work that may run while indexing.
package com.intellij.openapi.project

interface DumbAware
