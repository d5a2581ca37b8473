/*
 * Bridges one client session to the JetBrains Account model on that session's protocol, so callers
 * can use platform types. Two read-only views are derived from the model's shared auth-data
 * property. Each suspending method follows one path: convert the arguments to a model params
 * object, start the model call and suspend until it answers, then convert the reply with
 * fromModel. The methods keep no state of their own and need no call order.
 */
package com.jetbrains.rdserver.jba

import com.intellij.ide.gdpr.Version
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.intellij.ui.JBAccountInfoService.AgreementAcceptanceResult
import com.intellij.ui.JBAccountInfoService.JBAData
import com.intellij.ui.JBAccountInfoService.JbaServiceConfiguration
import com.intellij.ui.JBAccountInfoService.LicenseListResult
import com.intellij.ui.JBAccountInfoService.LoginMode
import com.intellij.ui.JBAccountInfoService.LoginResult
import com.jetbrains.rd.ide.model.GetLicensesParams
import com.jetbrains.rd.ide.model.IssueTrialLicenseParams
import com.jetbrains.rd.ide.model.JbaInfoModel
import com.jetbrains.rd.ide.model.LoginParams
import com.jetbrains.rd.ide.model.RecordAgreementAcceptanceParams
import com.jetbrains.rd.ide.model.jbaInfoModel
import com.jetbrains.rd.platform.codeWithMe.jba.fromModel
import com.jetbrains.rd.platform.codeWithMe.jba.toModel
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.map
import com.jetbrains.rdserver.core.protocol

class BackendJbaInfoModelHost(private val session: ClientAppSession) {
    companion object {
        /**
         * Resolved from the session's own service container, so each client session has its own
         * host.
         */
        fun getInstance(session: ClientAppSession): BackendJbaInfoModelHost = session.service<BackendJbaInfoModelHost>()
    }

    /**
     * This is a getter, so the model is looked up from the session protocol again on every access
     * instead of being held in a field.
     */
    private val jbaInfoModel: JbaInfoModel
        get() = session.protocol.jbaInfoModel

    /**
     * This view and idToken both map the single jbaAuthData property when the host is built. When
     * the auth data is null, both views read null.
     */
    val userData: IPropertyView<JBAData?> = jbaInfoModel.jbaAuthData.map { it?.jbaUser?.fromModel() }

    val idToken: IPropertyView<String?> = jbaInfoModel.jbaAuthData.map { it?.idToken }

    suspend fun getServiceConfiguration(): JbaServiceConfiguration =
        jbaInfoModel.getServiceConfiguration.startSuspending(Unit).fromModel()

    suspend fun performLogin(loginMode: LoginMode, authProviderId: String?): LoginResult {
        val model = LoginParams(loginMode = loginMode.toModel(), authProviderId = authProviderId)
        return jbaInfoModel.performLogin.startSuspending(model).fromModel()
    }

    suspend fun getAvailableLicenses(productCode: String): LicenseListResult {
        val model = GetLicensesParams(productCode = productCode)
        return jbaInfoModel.getAvailableLicenses.startSuspending(model).fromModel()
    }

    suspend fun issueTrialLicense(productCode: String, consentOptions: List<String>): LicenseListResult {
        val model = IssueTrialLicenseParams(productCode = productCode, consentOptions = consentOptions)
        val result = jbaInfoModel.issueTrialLicense.startSuspending(model).fromModel()
        return result
    }

    /**
     * This reuses GetLicensesParams and so sends only the product code, with no consent options,
     * unlike issueTrialLicense.
     */
    suspend fun dryRunIssueTrialLicense(productCode: String): LicenseListResult {
        val model = GetLicensesParams(productCode = productCode)
        return jbaInfoModel.issueTrialLicenseDryRun.startSuspending(model).fromModel()
    }

    suspend fun recordAgreementAcceptance(
        productCode: String,
        documentName: String,
        acceptedVersion: Version,
    ): AgreementAcceptanceResult {
        // Positional order is product code, document name, then the version rendered with
        // toString.
        val model = RecordAgreementAcceptanceParams(
            productCode, documentName, acceptedVersion.toString()
        )
        return jbaInfoModel.recordAgreementAcceptance.startSuspending(model).fromModel()
    }
}
