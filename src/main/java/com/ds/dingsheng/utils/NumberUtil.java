/*
 * Divides num by the unit DW to 10 decimal places, rounding half up: 12345 with DW 10000 gives
 * 1.2345.
 */
package com.ds.dingsheng.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

//大数换算
public class NumberUtil {
  public static double getAbbreviatedNum(double num,int DW){      //数据，单位换算
    BigDecimal bigDecimal = new BigDecimal(num);
    return bigDecimal.divide(BigDecimal.valueOf(DW),10,RoundingMode.HALF_UP).doubleValue();
  }
}
