package com.jetbrains.rider.test.scriptingApi

/**
 * Maps each test grouping option to a fixed groupByName string; two options pair project grouping
 * with namespaces or categories.
 */
enum class UtGroupBy(val groupByName: String) {
  TestHierarchy("Test Hierarchy"),
  ProjectStructure("Project Structure"),
  Projects("Projects"),
  Namespaces("Namespaces"),
  ProjectsAndNamespaces("Projects and Namespaces"),
  Categories("Categories"),
  ProjectAndCategories("Project and Categories"),
}
