/*
 * Returns a random long with exactly digitCount decimal digits.
 */
package com.ds.dingsheng.utils;

public class RandomNumberUtils {
  /**
   * 生成指定位数的随机数
   *
   * @param digitCount 随机数的位数
   * @return 指定位数的随机数
   */
  public static long getRandomNumber(int digitCount) {
    if (digitCount < 1) {
      throw new IllegalArgumentException("随机数位数必须大于0");
    }
    double random = Math.random() * 9;
    // For 4 digits, a value in [0,9) times 1000 floors to 0..8999, and adding 1000 gives
    // 1000..9999.
    return (long) (random * Math.pow(10, digitCount - 1)) + (long) Math.pow(10, digitCount - 1);
  }
}
