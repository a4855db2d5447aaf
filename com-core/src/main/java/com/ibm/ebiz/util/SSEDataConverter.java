/*
 * Rounds numbers to a set count of decimal places and formats them as text, with the Object
 * overload sending Number values to the double formatter.
 */
package com.ibm.ebiz.util;

import java.text.DecimalFormat;

public class SSEDataConverter {

  public static void main(String[] args) {
    float number = 12.345623f;
    System.out.println(toString(number, 3));
  }

  /**
   * Multiplies by ten to the power scale, rounds to a whole number, then divides back; with scale
   * 3, 12.345623 becomes 12345.623, then 12346, then 12.346.
   */
  public static double round(double doubleValue, int scale) {
    double dtemp =
        doubleValue
            * Double
                .valueOf("1.0e+"
                    + String.valueOf(scale)).doubleValue();
    return Math.round(dtemp)
        / Double.valueOf("1.0e+" + String.valueOf(scale)).doubleValue();
  }

  public static String toString(double doubleValue, int scale) {
    // Builds the pattern "#." plus one hash per decimal place, so trailing zeros are dropped.
    StringBuffer sb = new StringBuffer("#.");

    for (int i = 0; i < scale; i++) {
      sb.append("#");
    }

    double dtemp = round(doubleValue, scale);
    DecimalFormat df = new DecimalFormat(sb.toString());
    return df.format(dtemp);
  }

  public static String toString(Object dataObject, int scale) {
    // Null input gives null; any object that is not a Number falls back to String.valueOf.
    if (dataObject != null) {
      if (dataObject instanceof Double)
        return toString(((Double) dataObject).doubleValue(), scale);
      if (dataObject instanceof Float)
        return toString(((Float) dataObject).floatValue(), scale);
      if (dataObject instanceof Number)
        return toString(((Number) dataObject).doubleValue(), scale);
      return String.valueOf(dataObject);
    }
    return null;
  }
}
