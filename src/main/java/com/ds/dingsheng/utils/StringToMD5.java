/*
 * Hashes a string with MD5 into 32 lowercase hex characters.
 */
package com.ds.dingsheng.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

//MD5加密
public class StringToMD5 {
  public static String StringToMD5(String str){
    MessageDigest digest = null;
    try {
      digest = MessageDigest.getInstance("MD5");
      digest.update(str.getBytes());
      BigInteger bigInteger = new BigInteger(1, digest.digest());
      String md5 = bigInteger.toString(16);
      // BigInteger drops leading zeros, so a digest starting with byte 0x0a prints 31 characters;
      // the padding restores 32.
      while (md5.length() < 32) {
        md5="0" + md5;
      }
      return md5;
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return "";
  }
}
