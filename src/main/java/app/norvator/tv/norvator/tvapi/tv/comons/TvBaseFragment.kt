/*
 * Base fragment for TV screens holding three field-injected services: a config source, a subtitle
 * provider and a translator.
 */
package app.norvator.tv.norvator.tvapi.tv.comons

import app.base.BaseFragment
import app.config.ConfigSource
import app.core.TranslationService
import subtitles.SeriesVodSubtitleProvider
import javax.inject.Inject

/**
 * A base for TV screens that show series and VOD subtitles; TvMembersInjector fills its fields.
 */
abstract class TvBaseFragment : BaseFragment() {
    /**
     * lateinit, so reading any of these before injection throws.
     */
    @Inject lateinit var flavorConstants: ConfigSource
    @Inject lateinit var seriesVodSubtitle: SeriesVodSubtitleProvider
    @Inject lateinit var translator: TranslationService
}
