// The collaboration protocol's diagnostics model, on the stand-in protocol framework: the host answers with
// the fingerprints of its session, which tell the client which host log folders are of this session.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.ide.model.ProjectModel
import com.jetbrains.rd.platform.codeWithMe.fingerprint.Fingerprint

class RdFingerprints(val fingerprints: List<Fingerprint>)

class CodeWithMeDiagnosticsModel {
  /** The host's session fingerprints, which it answers [getFingerprints] with. */
  @Volatile var hostFingerprints: List<Fingerprint> = emptyList()
  val getFingerprints = RdCall<Unit, RdFingerprints> { RdFingerprints(hostFingerprints) }
}

val ProjectModel.codeWithMeDiagnosticsModel: CodeWithMeDiagnosticsModel
  get() = getOrCreateExtension(CodeWithMeDiagnosticsModel::class.java) { CodeWithMeDiagnosticsModel() }
