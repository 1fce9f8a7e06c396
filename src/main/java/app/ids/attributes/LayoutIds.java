/*
 * Holds one integer ID, styleId, which is static but not final and is read at each use.
 */
package app.ids.attributes;

public final class LayoutIds {

  public static int styleId = 2132017681;
}
