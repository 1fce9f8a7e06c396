package app.player;

/**
 * Holds no state; noop has no side effects, so repeated calls are harmless.
 */
public final class EmptyPlayerHooks {

  /** Intentionally does nothing. */
  public static void noop() {
  }
}
