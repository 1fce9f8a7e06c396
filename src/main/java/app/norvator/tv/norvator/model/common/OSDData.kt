/*
 * Models for on-screen messages. The secondary constructor maps a server error onto the primary
 * fields: label becomes messageKey, title becomes titleKey, statusCode becomes errorCode,
 * errorLevelSystem becomes context and message becomes errorMsg. The other fields keep their
 * defaults: showToastOnly stays false, autoHide stays true and errorLevel stays null. onOkClick is
 * a lambda, and data-class equality compares it by reference, so two messages with the same text
 * but different callbacks are not equal. RetryOSDData and BackoffOSDData are separate types, not
 * forms of OSDData.
 */
package app.norvator.tv.norvator.model.common

import app.norvator.tv.norvator.model.tvapi.message_queue.query.MSQAssetParams
import app.norvator.tv.norvator.model.tvapi.player_stats.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.player_stats.PlayerStatsContext

/**
 * An on-screen message: translation keys for text and title, the error it reports and what the
 * OK button does.
 */
data class OSDData(
    val messageKey: String,
    val titleKey: String? = null,
    val showToastOnly: Boolean = false,
    val errorCode: String? = null,
    val errorLevel: ErrorLevel? = null,
    val actionList: List<String> = emptyList(),
    val errorDescription: String? = null,
    val context: PlayerStatsContext? = null,
    val errorMsg: String? = null,
    val params: MSQAssetParams? = null,
    val errorType: String? = null,
    val autoHide: Boolean = true,
    val labelParams: List<String>? = null,
    val onOkClick: (() -> Unit)? = null
) {
    /**
     * Form used for server errors: label, title, status code and message of the response.
     */
    constructor(
        label: String,
        title: String? = null,
        statusCode: String? = null,
        labelParams: List<String>? = null,
        message: String? = null,
        errorLevelSystem: PlayerStatsContext,
        onOkClick: (() -> Unit)? = null
    ) : this(
        messageKey = label,
        titleKey = title,
        errorCode = statusCode,
        context = errorLevelSystem,
        errorMsg = message,
        labelParams = labelParams,
        onOkClick = onOkClick
    )
}

/**
 * A message whose action retries the failed step.
 */
data class RetryOSDData(
    val label: String,
    val onRetry: () -> Unit
)

/**
 * A back-off notice: its message key, and how long to wait in milliseconds (negative when the
 * server gave no delay).
 */
data class BackoffOSDData(
    val label: String?,
    val delayMillis: Long
)

/**
 * The status code and label of an app message; either may be null.
 */
data class AppMessageEvent(
    val statusCode: String?,
    val label: String?
)

/**
 * Wraps the app's name in a type of its own.
 */
data class AppName(val appName: String)
