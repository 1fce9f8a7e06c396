/*
 * Maps an error to a translation key and then translates it. A label wins; without one, debug
 * builds use the raw message and release builds use a generic key. Only that generic case is
 * flagged true, so it goes through translateArgs, while the others go through translateErrorCode
 * with userCode and labelParams.
 */
package app.core

import app.norvator.tv.norvator.model.tvapi.NorvatorError

fun NorvatorError.toErrorDetails(isInDebug: Boolean): ErrorMessage {
    return if (label == null) {
        if (isInDebug) {
            ErrorMessage(message, false)
        } else {
            ErrorMessage("sg.ui.error.something.wrong", true)
        }
    } else {
        ErrorMessage(label!!, false)
    }
}

fun NorvatorError.toLocalizedMessage(translator: TranslationService, isInDebug: Boolean) =
    toErrorDetails(isInDebug).run { if (isSimpleKey) translator.translateArgs(key) else translator.translateErrorCode(key, userCode, labelParams) }
