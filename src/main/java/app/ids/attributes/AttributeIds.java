/*
 * Groups fixed integer IDs into arrays of 1 to 12 entries, plus named positions 0 to 11 for
 * indexing them. Every field is static and not final, so reassigning a field or writing into an
 * array element changes what every later reader sees.
 */
package app.ids.attributes;

public final class AttributeIds {

  /**
   * Positions 0 to 11 are valid in every 12-entry array. For example, panelAttrIds[indexThree]
   * gives 2130969803, while indexTen on the 10-entry tenAttrIds is past its end and throws
   * ArrayIndexOutOfBoundsException.
   */
  public static int indexZero = 0;

  public static int indexOne = 1;

  public static int indexTwo = 2;

  public static int indexThree = 3;

  public static int indexFour = 4;

  public static int indexFive = 5;

  public static int indexSix = 6;

  public static int indexSeven = 7;

  public static int indexEight = 8;

  public static int indexNine = 9;

  public static int indexTen = 10;

  public static int indexEleven = 11;

  /**
   * Each array lists its values in strictly ascending order. Some values appear in more than one
   * array; for example, 16843173 opens both fiveAttrIds and twoAttrIds.
   */
  public static int[] pairAttrIds = {
      2130969669,
      2130969755

  };

  public static int[] fiveAttrIds = {
      16843173,
      16843551,
      16844359,
      2130968628,
      2130969293
    };

  public static int[] eightAttrIds = {
      2130969174,
      2130969175,
      2130969176,
      2130969177,
      2130969178,
      2130969179,
      2130969180,
      2130969181
  };

  public static int[] tenAttrIds = {
      16844082,
      16844083,
      16844095,
      16844143,
      16844144,
      2130969172,
      2130969182,
      2130969183,
      2130969184,
      2130970059
  };

  public static int[] twelveAttrIds = {
      16843165,
      16843166,
      16843169,
      16843170,
      16843171,
      16843172,
      16843265,
      16843275,
      16844048,
      16844049,
      16844050,
      16844051
  };

  public static int[] twoAttrIds = {
      16843173,
      16844052
  };

  public static int[] layoutAttrIds = {
      16842948,
      16842987,
      16842993,
      2130969131,
      2130969132,
      2130969133,
      2130969134,
      2130969135,
      2130969304,
      2130969692,
      2130969799,
      2130969822
  };

  public static int[] panelAttrIds = {
      2130969800,
      2130969801,
      2130969802,
      2130969803,
      2130969804,
      2130969805,
      2130969806,
      2130969807,
      2130969808,
      2130969809,
      2130969810,
      2130969811
  };

  /**
   * Holds the same single value that opens layoutAttrIds.
   */
  public static int[] singleAttrIds = {
      16842948
  };
}
