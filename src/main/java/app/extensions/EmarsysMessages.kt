/*
 * Returns true for a message that carries the hidden event tag among its tags.
 */
package app.extensions

import app.messages.EmarsysMessage
import app.zenvoto.EventTag

fun EmarsysMessage.isHidden(): Boolean = EventTag.HIDDEN.tag in tags
