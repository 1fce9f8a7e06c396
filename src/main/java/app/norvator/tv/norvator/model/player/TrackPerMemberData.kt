package app.norvator.tv.norvator.model.player

/**
 * The audio or text track a member last chose: its language and whether it is a caption or
 * audio-description track. A forced entry was not chosen by the member and is not stored.
 */
data class TrackPerMemberData(
    val memberId: String?,
    val trackLanguage: String?,
    val isCaption: Boolean = false,
    val isAudioDescription: Boolean = false,
    val isForced: Boolean = false,
    val subtitleLanguage: String? = null
)
