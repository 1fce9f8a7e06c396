package app.player.roleflags

import androidx.media3.common.Format
import app.norvator.tv.norvator.model.player.RoleFlagType

/**
 * The role flags set on the format, such as CAPTION or DESCRIBES_VIDEO.
 */
fun Format.roleFlags(): List<RoleFlagType> = RoleFlagType.values().filter { roleFlags and it.flag != 0 }
