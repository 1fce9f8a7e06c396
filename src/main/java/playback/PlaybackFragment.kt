package playback

import androidx.fragment.app.Fragment

/**
 * A screen part that plays a stream; the app component injects it.
 */
class PlaybackFragment : Fragment()
