/*
 * Stores the logged-in user's profile and some app flags in the private SharedPreferences file
 * "user". On first use, saveUser creates an RSA key pair and keeps it in the same file, under "y"
 * for the public key and "l" for the private key. It stores the account under "phone" and the salt
 * under "salt" as ciphertext, and getLoginUser and getUserSalt decrypt them with "l". removeUser
 * deletes the profile together with both keys, so the next saveUser makes a new pair; the "first"
 * and "night" flags are not removed by it. Most writers use commit and return its success flag.
 */
package com.ds.dingsheng.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;

public class SPUtils {

  //保存登录用户账号
  public static boolean saveUser(Context context, String user, String name, int id, String salt)
      throws Exception {
    SharedPreferences sharedPreferences= context.getSharedPreferences("user", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    // A key pair is made only when no public key is stored, so an existing pair is reused and
    // earlier ciphertext can still be decrypted.
    if (TextUtils.isEmpty(sharedPreferences.getString("y", ""))) {
      // apply updates the in-memory preferences at once, so the reads of "y" below already see the
      // new public key.
      SharedPreferences.Editor ed = sharedPreferences.edit();
      Map<Integer, String> map = RSAUtil.genKeyPair();      //生成密钥对
      ed.putString("y", map.get(0));
      ed.putString("l", map.get(1));
      ed.apply();
    }
    // The account is stored as Base64 RSA ciphertext; getLoginUser decrypts it.
    editor.putString("phone", RSAUtil.encrypt(user,sharedPreferences.getString("y","")));
    editor.putString("name", name);
    // Salt is encrypted the same way and read back through getUserSalt, while name and id are
    // stored plain.
    editor.putString("salt", RSAUtil.encrypt(salt,sharedPreferences.getString("y","")));
    editor.putInt("id", id);
    // commit writes the four values synchronously and returns whether that write succeeded.
    return editor.commit();
  }

  public static boolean savePhone(Context context, String phone) {
    SharedPreferences.Editor editor = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
    // Stores phone as given, without encryption; any non-empty value makes isLoginUser report a
    // login.
    editor.putString("phone", phone);
    return editor.commit();
  }


  //保存登录用户微信
  public static boolean saveWechat(Context context, String wechat) {
    SharedPreferences.Editor editor = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
    editor.putString("wechat", wechat);
    return editor.commit();
  }

  //获取登录用户微信
  public static String getWechat(Context context) {
    SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    // Empty string when none is saved.
    return sp.getString("wechat", "");
  }

  //删除登录用户微信
  public static boolean removeWechat(Context context) {
    SharedPreferences.Editor editor = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
    editor.remove("wechat");
    return editor.commit();
  }


  //保存登录用户QQ
  public static boolean saveQq(Context context, String qq) {
    SharedPreferences.Editor editor = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
    editor.putString("qq", qq);
    return editor.commit();
  }

  //获取登录用户QQ
  public static String getQq(Context context) {
    SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    return sp.getString("qq", "");
  }

  //删除登录用户QQ
  public static boolean removeQq(Context context) {
    SharedPreferences.Editor editor = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
    editor.remove("qq");
    return editor.commit();
  }


  //保存登录用户SINA
  public static boolean saveSina(Context context, String sina) {
    SharedPreferences.Editor editor = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
    editor.putString("sina", sina);
    return editor.commit();
  }

  //获取登录用户SINA
  public static String getSina(Context context) {
    SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    return sp.getString("sina", "");
  }


  //登陆时是否设置密码
  public static boolean saveIsHavePw(Context context, String pw) {
    SharedPreferences.Editor editor = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
    // pw is a string flag from the caller; getIsHave returns an empty string until one is saved.
    editor.putString("pw", pw);
    return editor.commit();
  }

  //保存是否第一次登陆
  public static boolean saveIsFirst(Context context){
    SharedPreferences.Editor editor=context.getSharedPreferences("user",Context.MODE_PRIVATE).edit();
    // Always stores false. getIsFirst defaults to true, and removeUser leaves this key, so it
    // stays false after logout.
    editor.putBoolean("first",false);
    return editor.commit();
  }

  //获取是否第一次登陆
  public static  boolean getIsFirst(Context context){
    SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    // True until saveIsFirst has run.
    return sp.getBoolean("first",true);
  }

  //获取登陆时是否设置密码
  public static String getIsHave(Context context) {
    SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    return sp.getString("pw", "");
  }

  public static void changePhone(Context context,String phone){
    SharedPreferences sharedPreferences= context.getSharedPreferences("user", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    try {
      // When encryption throws, the trace is printed and nothing is put, so the apply below leaves
      // "phone" unchanged; apply gives no success result, unlike commit.
      editor.putString("phone", RSAUtil.encrypt(phone,sharedPreferences.getString("y","")));
    } catch (Exception e) {
      e.printStackTrace();
    }
    editor.apply();
  }

  //修改名字
  public static boolean changeName(Context context,String name){
    SharedPreferences.Editor editor=context.getSharedPreferences("user",Context.MODE_PRIVATE).edit();
    editor.putString("name",name);
    return editor.commit();
  }

  //保存登录用户email
  public static boolean saveEmail(Context context, String email) {
    SharedPreferences.Editor editor=context.getSharedPreferences("user",Context.MODE_PRIVATE).edit();
    editor.putString("email",email);
    return editor.commit();
  }

  //获取登录用户email
  public static String getEmail(Context context) {
    SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    return sp.getString("email","");
  }

  //删除登录用户email
  public static boolean removeEmail(Context context) {
    SharedPreferences.Editor editor = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
    editor.remove("email");
    return editor.commit();
  }

  //查看是否有用户登录
  public static boolean isLoginUser(Context context) {
    SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    // A login is judged only by a non-empty "phone" entry, which removeUser clears.
    return !TextUtils.isEmpty(sp.getString("phone", ""));
  }

  //获取用户手机或邮箱
  public static String getLoginUser(Context context) throws Exception {
    SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    // Decrypts with the private key "l"; errors from key parsing or decryption go up to the
    // caller.
    return RSAUtil.decrypt(sp.getString("phone", ""),sp.getString("l",""));
  }

  //获取用户id
  public static int getUserId(Context context) {
    SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    // 0 when no id is saved.
    return sp.getInt("id", 0);
  }

  //获取用户名
  public static String getUserName(Context context) {
    SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    // The name is stored plain, so it needs no decryption.
    return sp.getString("name", "");
  }

  //获取用户盐值
  public static String getUserSalt(Context context) throws Exception {
    SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    // Same decryption as getLoginUser, applied to the stored salt.
    return RSAUtil.decrypt(sp.getString("salt", ""),sp.getString("l",""));
  }

  //删除用户信息
  public static boolean removeUser(Context context) {
    SharedPreferences.Editor editor = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
    editor.remove("phone");
    editor.remove("name");
    editor.remove("id");
    editor.remove("email");
    editor.remove("wechat");
    editor.remove("qq");
    editor.remove("sina");
    editor.remove("pw");
    editor.remove("salt");
    editor.remove("y");
    editor.remove("l");
    // All eleven removals go in one commit; UserUtils.logout only navigates away when this returns
    // true.
    return editor.commit();
  }

  public static boolean saveNight(Context context, boolean night) {
    SharedPreferences.Editor editor = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
    editor.putBoolean("night", night);
    return editor.commit();
  }

  public static boolean getNight(Context context) {
    SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    // Defaults to false, and removeUser keeps this key, so the setting survives logout.
    return sp.getBoolean("night", false);
  }
}
