package zapping

import amplitude.AmplitudeParams
import android.content.Context

/**
 * The zapping id of the screen playing the channels, when it keeps one.
 */
fun getChannelZappingId(context: Context): String? = (context as? AmplitudeParams)?.channelZappingId
