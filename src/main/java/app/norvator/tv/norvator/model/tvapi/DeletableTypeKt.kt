/*
 * Writes a DeletableType into Intents and Bundles as its string key under DELETABLE, and reads it
 * back by matching that string to a constant.
 */
@file:JvmName("DeletableTypeKt")

package app.norvator.tv.norvator.model.tvapi

import android.content.Intent
import android.os.Bundle

/**
 * A missing extra or an unrecognized string both yield null.
 */
fun Intent.getDeletable(): DeletableType? {
    return getStringExtra(DeletableType.DELETABLE)?.toDeletableType()
}

fun Bundle.getDeletable(): DeletableType? {
    return getString(DeletableType.DELETABLE)?.toDeletableType()
}

fun Intent.putDeletable(deletableType: DeletableType) {
    putExtra(DeletableType.DELETABLE, deletableType.deletable)
}

fun Bundle.putDeletable(deletableType: DeletableType) {
    putString(DeletableType.DELETABLE, deletableType.deletable)
}

/**
 * Matches on a substring, so any string containing "reminders" maps to REMINDERS.
 */
fun String.getDeletableTypeForReminder(): DeletableType? {
    val reminderType = DeletableType.REMINDERS
    return if (this.contains(reminderType.deletable)) {
        reminderType
    } else {
        null
    }
}

/**
 * Needs an exact, case-sensitive match against each key, scanning every constant in order.
 */
fun String.toDeletableType(): DeletableType? {
    for (value in DeletableType.values()) {
        if (value.deletable == this) {
            return value
        }
    }
    return null
}
