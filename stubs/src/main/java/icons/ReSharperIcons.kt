// Stand-in for the product's icon set (host code, not fetched): each icon remembers its resource path.
package icons

import com.intellij.ui.icons.CachedImageIcon
import javax.swing.Icon

object ReSharperIcons {
  object DotProfiler {
    @JvmField val ProfileAttach: Icon = CachedImageIcon("dotProfiler/profileAttach.svg")
    @JvmField val StartRecording: Icon = CachedImageIcon("dotProfiler/startRecording.svg")
    @JvmField val InactiveProcess: Icon = CachedImageIcon("dotProfiler/inactiveProcess.svg")
  }
}
