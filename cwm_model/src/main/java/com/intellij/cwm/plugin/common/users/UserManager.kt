/*
 * Holds one side's view of a collaboration session as reactive state. This covers the users and
 * their connectable wrappers keyed by user id, the followers, the followed lead, the previous
 * lead, the local user and whether the session is on. Subclasses fill it through registerUser,
 * whose lifetime removes the user again, and supply user properties and jumping. The public views
 * are read-only over protected or private mutable fields, and dispose terminates serviceLifetime.
 */
package com.intellij.cwm.plugin.common.users

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RdUserProperties
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rd.util.reactive.IViewableSet
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableMap
import com.jetbrains.rd.util.reactive.ViewableSet

/** A session user with whether it is connected now. */
class ConnectableUser(val user: RdUserModel, val connected: Property<Boolean>)

/** The users of a collaboration session on one side, the one the local user follows, and its followers. */
abstract class UserManager(val project: Project) : Disposable {
  /**
   * Lives until dispose terminates it.
   */
  protected val serviceLifetime = LifetimeDefinition()

  private val usersMap = ViewableMap<RdUserId, RdUserModel>()
  /**
   * A read-only view of the private map, which within this class only registerUser changes.
   */
  val users: IViewableMap<RdUserId, RdUserModel> get() = usersMap

  /**
   * Each entry starts disconnected, since registerUser creates it with a false connected property.
   */
  protected val connectableUsers = ViewableMap<RdUserId, ConnectableUser>()

  protected val followersList = ViewableSet<RdUserModel>()
  val followers: IViewableSet<RdUserModel> get() = followersList

  protected val leadProperty = Property<RdUserModel?>(null)
  val lead: IPropertyView<RdUserModel?> get() = leadProperty

  /** The lead before the last start or stop of following. */
  var recentLead: IPropertyView<RdUserModel?> = Property(null)
    protected set

  val me = Property<RdUserModel?>(null)

  protected val sessionEnabledProperty = Property(false)
  val sessionEnabled: IPropertyView<Boolean> get() = sessionEnabledProperty

  /**
   * Registering the same id twice replaces both entries. When the earlier lifetime ends it removes
   * by id, so the newer entries go too.
   */
  protected fun registerUser(lifetime: Lifetime, user: RdUserModel) {
    usersMap[user.userId] = user
    connectableUsers[user.userId] = ConnectableUser(user, Property(false))
    lifetime.onTermination {
      usersMap.remove(user.userId)
      connectableUsers.remove(user.userId)
    }
  }

  abstract fun getUserProperties(user: RdUserModel): RdUserProperties?

  abstract fun jumpTo(user: RdUserModel)

  /**
   * By default one action, labelled with the user's name, that calls jumpTo; subclasses may
   * replace the list.
   */
  open fun createUserActions(user: RdUserModel): List<AnAction> = listOf(AnAction("Jump to ${user.name}") { jumpTo(user) })

  override fun dispose() {
    serviceLifetime.terminate()
  }

  companion object {
    /**
     * Looks the project service up under the UserManager class itself.
     */
    @JvmStatic
    fun getInstance(project: Project): UserManager = project.getService(UserManager::class.java)
  }
}
