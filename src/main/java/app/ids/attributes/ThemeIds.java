/*
 * Holds its own styleId, 2130969704, separate from LayoutIds.styleId, so references need the class
 * name to pick one.
 */
package app.ids.attributes;

public final class ThemeIds {

  public static int styleId = 2130969704;
}
