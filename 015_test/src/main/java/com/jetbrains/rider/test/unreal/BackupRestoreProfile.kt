package com.jetbrains.rider.test.unreal

/** What a project restore from its backup leaves alone: folders by name. */
class BackupRestoreProfile {
  val ignoreDirs = ArrayList<String>()
}
