// Stand-in for the IDE platform's account service types (host code, not fetched; there is no sign-in service
// here): the signed-in user, the service's address, login results and the licences of an account.
package com.intellij.ui

interface JBAccountInfoService {
  data class JBAData @JvmOverloads constructor(val id: String, val loginName: String?, val email: String?, val avatarUrl: String? = null)

  data class JbaServiceConfiguration @JvmOverloads constructor(
    val accountUrl: String, val apiUrl: String? = null, val loginUrl: String? = null,
    val oauthProviders: List<JbaOAuthProvider> = emptyList())

  data class JbaOAuthProvider(val id: String?, val name: String?, val loginPageUrl: String?, val logoUrl: String?)

  enum class LicenseKind { STANDARD, TRIAL, FREE }

  enum class LicenseeType { INDIVIDUAL, COMPANY, STUDENT, CLASSROOM, UNKNOWN }

  enum class LicensePack { NONE, ALL_PRODUCTS_PACK, DOTULTIMATE, STUDENT }

  data class JbaLicense(
    val productId: String?, val productName: String?, val licenseKind: LicenseKind?, val licenseeType: LicenseeType?,
    val licensePack: LicensePack?, val trialLicenseTill: String?, val expirationDate: java.time.Instant?)

  /** Told when the signed-in account changes (null: signed out). */
  fun interface AuthStateListener {
    fun authStateChanged(newState: JBAData?)

    companion object {
      @JvmField val TOPIC = com.intellij.util.messages.Topic(AuthStateListener::class.java)
    }
  }

  enum class LoginMode { AUTO, BROWSER, MANUAL }

  sealed class LoginResult {
    data class LoginSuccessful(val jbaUser: JBAData) : LoginResult()
    data class LoginFailed(val errorMessage: String) : LoginResult()
  }

  sealed class LicenseListResult {
    data class LicenseList(val licenses: List<Any>) : LicenseListResult()
    data class RequestFailed(val errorMessage: String) : LicenseListResult()
  }

  sealed class AgreementAcceptanceResult {
    object Success : AgreementAcceptanceResult()
    data class Failure(val errorMessage: String) : AgreementAcceptanceResult()
  }
}
