/*
 * fromFlags decodes a format's roleFlags into members, and each member can then be asked for
 * isHearingImpaired. One track may carry several roles at once.
 */
package app.norvator.tv.norvator.model.player

import androidx.media3.common.C

/**
 * The role flags a track can carry, each with its media3 flag bit.
 */
enum class RoleFlagType(val flag: Int) {
    MAIN(C.ROLE_FLAG_MAIN),
    ALTERNATE(C.ROLE_FLAG_ALTERNATE),
    SUPPLEMENTARY(C.ROLE_FLAG_SUPPLEMENTARY),
    COMMENTARY(C.ROLE_FLAG_COMMENTARY),
    DUB(C.ROLE_FLAG_DUB),
    EMERGENCY(C.ROLE_FLAG_EMERGENCY),
    CAPTION(C.ROLE_FLAG_CAPTION),
    SUBTITLE(C.ROLE_FLAG_SUBTITLE),
    SIGN(C.ROLE_FLAG_SIGN),
    DESCRIBES_VIDEO(C.ROLE_FLAG_DESCRIBES_VIDEO),
    DESCRIBES_MUSIC_AND_SOUND(C.ROLE_FLAG_DESCRIBES_MUSIC_AND_SOUND),
    ENHANCED_DIALOG_INTELLIGIBILITY(C.ROLE_FLAG_ENHANCED_DIALOG_INTELLIGIBILITY),
    TRANSCRIBES_DIALOG(C.ROLE_FLAG_TRANSCRIBES_DIALOG),
    EASY_TO_READ(C.ROLE_FLAG_EASY_TO_READ),
    TRICK_PLAY(C.ROLE_FLAG_TRICK_PLAY);

    /**
     * Tracks made for viewers who are deaf or hard of hearing.
     */
    val isHearingImpaired: Boolean
        get() = this == CAPTION || this == DESCRIBES_MUSIC_AND_SOUND || this == TRANSCRIBES_DIALOG

    /**
     * `and` binds tighter than `!=`, so each test is (roleFlags and flag) != 0. Results follow the
     * declaration order here: roleFlags 0 gives an empty list, and MAIN plus CAPTION gives [MAIN,
     * CAPTION].
     */
    companion object {
        /**
         * Every role set in a format's roleFlags bit field.
         */
        fun fromFlags(roleFlags: Int): List<RoleFlagType> = values().filter { roleFlags and it.flag != 0 }
    }
}
