// Stand-in for the remote-development platform's account model converters (host code, not fetched): protocol
// values to the account service's types and back.
package com.jetbrains.rd.platform.codeWithMe.jba

import com.intellij.ui.JBAccountInfoService
import com.jetbrains.rd.ide.model.RdAgreementAcceptanceResult
import com.jetbrains.rd.ide.model.RdJbaServiceConfiguration
import com.jetbrains.rd.ide.model.RdJbaUser
import com.jetbrains.rd.ide.model.RdLicenseListResult
import com.jetbrains.rd.ide.model.RdLoginMode
import com.jetbrains.rd.ide.model.RdLoginResult

fun RdJbaUser.fromModel() = JBAccountInfoService.JBAData(id, loginName, email)

fun RdJbaServiceConfiguration.fromModel() = JBAccountInfoService.JbaServiceConfiguration(accountUrl)

fun JBAccountInfoService.LoginMode.toModel(): RdLoginMode = when (this) {
  JBAccountInfoService.LoginMode.AUTO -> RdLoginMode.Auto
  JBAccountInfoService.LoginMode.BROWSER -> RdLoginMode.Browser
  JBAccountInfoService.LoginMode.MANUAL -> RdLoginMode.Manual
}

fun RdLoginResult.fromModel(): JBAccountInfoService.LoginResult =
  user?.let { JBAccountInfoService.LoginResult.LoginSuccessful(it.fromModel()) }
    ?: JBAccountInfoService.LoginResult.LoginFailed(errorMessage ?: "login failed")

fun RdLicenseListResult.fromModel(): JBAccountInfoService.LicenseListResult =
  errorMessage?.let { JBAccountInfoService.LicenseListResult.RequestFailed(it) } ?: JBAccountInfoService.LicenseListResult.LicenseList(licenses)

fun RdAgreementAcceptanceResult.fromModel(): JBAccountInfoService.AgreementAcceptanceResult =
  errorMessage?.let { JBAccountInfoService.AgreementAcceptanceResult.Failure(it) } ?: JBAccountInfoService.AgreementAcceptanceResult.Success
