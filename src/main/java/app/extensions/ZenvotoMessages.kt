package app.extensions

import app.messages.ZenvotoMessage
import app.zenvoto.EventTag

fun ZenvotoMessage.isHidden(): Boolean = EventTag.HIDDEN.tag in tags
