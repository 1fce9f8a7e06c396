/*
 * Returns a new, unconfigured Android PictureInPictureParams.Builder on every call.
 */
package app.player;

import android.app.PictureInPictureParams;

public final class PictureInPictureBuilderFactory {

  public static PictureInPictureParams.Builder newBuilder() {
    return new PictureInPictureParams.Builder();
  }
}
