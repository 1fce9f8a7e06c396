package app.analytics

/**
 * A source of an analytics event.
 */
interface EventSource {

    /**
     * Defaults to [name].
     */
    val displayName: String
        get() = name

    /**
     * Defaults to [name].
     */
    val analyticsName: String
        get() = name

    /**
     * The only member without a default, so every implementer must supply it; displayName and
     * analyticsName fall back to it.
     */
    val name: String

    /**
     * null by default, meaning the source adds no extra parameters.
     */
    val params: Map<String, String>? get() = null

    val isEnabled: Boolean get() = true

}
