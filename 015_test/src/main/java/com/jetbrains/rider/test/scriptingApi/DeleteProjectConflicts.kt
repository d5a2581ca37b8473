/*
 * Groups delete-project conflicts under a title, overriding equals and hashCode so two instances
 * compare by array contents rather than by array identity.
 */
package com.jetbrains.rider.test.scriptingApi

data class DeleteProjectConflicts(val groupTitle: String, val conflicts: Array<DeleteProjectConflict>) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as DeleteProjectConflicts

    if (groupTitle != other.groupTitle) return false
    return conflicts.contentEquals(other.conflicts)
  }

  override fun hashCode(): Int {
    var result = groupTitle.hashCode()
    result = 31 * result + conflicts.contentHashCode()
    return result
  }
}
