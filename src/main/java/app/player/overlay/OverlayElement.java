/*
 * Four fixed kinds of player overlay element, with ordinals 0 to 3 in declaration order.
 */
package app.player.overlay;

public enum OverlayElement {
  VIDEO_CONTROLS,
  CLOSE_AD,
  NOT_VISIBLE,
  OTHER
}
