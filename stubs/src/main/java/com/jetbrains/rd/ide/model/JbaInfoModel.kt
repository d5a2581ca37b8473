// Stand-in for the protocol's account model (host code, not fetched): the host asks the client's account service
// through these calls. There is no sign-in service here: the client end answers that no one can sign in, that an
// account has no licences, that no trial licence is issued, and it keeps the agreements a user accepted.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.util.reactive.Property
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

data class RdJbaUser(val id: String, val loginName: String?, val email: String?)
data class RdJbaAuthData(val jbaUser: RdJbaUser?, val idToken: String?)
data class RdJbaServiceConfiguration(val accountUrl: String)
enum class RdLoginMode { Auto, Browser, Manual }
data class LoginParams(val loginMode: RdLoginMode, val authProviderId: String?)
data class RdLoginResult(val user: RdJbaUser?, val errorMessage: String?)
data class GetLicensesParams(val productCode: String)
data class IssueTrialLicenseParams(val productCode: String, val consentOptions: List<String>)
data class RdLicenseListResult(val licenses: List<String>, val errorMessage: String?)
data class RecordAgreementAcceptanceParams(val productCode: String, val documentName: String, val acceptedVersion: String)
data class RdAgreementAcceptanceResult(val errorMessage: String?)

class JbaInfoModel {
  val jbaAuthData = Property<RdJbaAuthData?>(null)
  val acceptedAgreements = CopyOnWriteArrayList<RecordAgreementAcceptanceParams>()

  val getServiceConfiguration = RdCall<Unit, RdJbaServiceConfiguration> {
    RdJbaServiceConfiguration(System.getProperty("jba.account.url", "https://account.invalid"))
  }
  val performLogin = RdCall<LoginParams, RdLoginResult> { RdLoginResult(null, "no account service here") }
  val getAvailableLicenses = RdCall<GetLicensesParams, RdLicenseListResult> { RdLicenseListResult(emptyList(), null) }
  val issueTrialLicense = RdCall<IssueTrialLicenseParams, RdLicenseListResult> { RdLicenseListResult(emptyList(), "no licence is issued here") }
  val issueTrialLicenseDryRun = RdCall<GetLicensesParams, RdLicenseListResult> { RdLicenseListResult(emptyList(), "no licence is issued here") }
  val recordAgreementAcceptance = RdCall<RecordAgreementAcceptanceParams, RdAgreementAcceptanceResult> {
    acceptedAgreements += it
    RdAgreementAcceptanceResult(null)
  }
}

private val jbaInfoModels = ConcurrentHashMap<IProtocol, JbaInfoModel>()

val IProtocol.jbaInfoModel: JbaInfoModel get() = jbaInfoModels.computeIfAbsent(this) { JbaInfoModel() }
