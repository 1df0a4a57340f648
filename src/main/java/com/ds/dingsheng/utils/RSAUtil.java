/*
 * Creates RSA key pairs as Base64 strings, encrypts UTF-8 text into Base64 ciphertext with the
 * public key, and decrypts it back with the private key. genKeyPair puts the X.509 public key
 * under 0 and the PKCS#8 private key under 1. encrypt and decrypt parse keys in those forms, so
 * the two strings they get must come from one pair.
 */
package com.ds.dingsheng.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class RSAUtil {

  public static Map<Integer,String> genKeyPair()
      throws NoSuchAlgorithmException {      //生成密钥对
    Map<Integer,String> map=new HashMap<Integer, String>();
    KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");
    // Each string is encrypted in a single doFinal block, so input longer than a 1024-bit key
    // allows makes doFinal throw.
    keyPairGen.initialize(1024, new SecureRandom());
    KeyPair keyPair = keyPairGen.generateKeyPair();
    RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
    RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
    // Base64.DEFAULT adds line breaks, which Base64.decode in encrypt and decrypt accepts.
    String y = new String(Base64.encode(publicKey.getEncoded(),Base64.DEFAULT));
    String l = new String(Base64.encode(privateKey.getEncoded(),Base64.DEFAULT));
    map.put(0,y);
    map.put(1,l);
    return map;
  }


  public static String encrypt(String str, String publicKey) throws Exception {     //加密字符串
    byte[] decoded = Base64.decode(publicKey, Base64.DEFAULT);
    RSAPublicKey pubKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decoded));
    Cipher cipher = Cipher.getInstance("RSA");
    cipher.init(Cipher.ENCRYPT_MODE, pubKey);
    String outStr = new String(Base64.encode(cipher.doFinal(str.getBytes("UTF-8")),Base64.DEFAULT));
    return outStr;
  }

  public static String decrypt(String str, String privateKey) throws Exception {     //解密字符串
    // str is the Base64 text that encrypt returns.
    byte[] inputByte = Base64.decode(str.getBytes(),Base64.DEFAULT);
    byte[] decoded = Base64.decode(privateKey,Base64.DEFAULT);
    RSAPrivateKey priKey = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(decoded));
    Cipher cipher = Cipher.getInstance("RSA");
    cipher.init(Cipher.DECRYPT_MODE, priKey);
    // Android's default charset is UTF-8, which matches the bytes encrypt took.
    String outStr = new String(cipher.doFinal(inputByte));
    return outStr;
  }

}
