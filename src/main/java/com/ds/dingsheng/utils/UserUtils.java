/*
 * Checks login, registration, password reset, phone change, password change and email binding
 * input. Each form check shows its first failure as a TopToast and returns false, or returns true
 * when every check passes. Accounts must be an exact mobile number or an email. New passwords must
 * have 8 to 20 characters and contain both a letter and a digit. logout clears the stored profile
 * and restarts at MainActivity.
 */
package com.ds.dingsheng.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.blankj.utilcode.util.RegexUtils;
import com.ds.dingsheng.activitys.MainActivity;
import com.ds.dingsheng.views.TopToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户登录注册验证操作类
 */
public class UserUtils {
  /**
   * Login checks only the account format and that the password is non-empty; the length and
   * letter-digit rules are not applied here.
   */
  public static boolean validateLogin(Context context, String account, String password){
    if (!accountIsTrue(account)) {
      TopToast.initTopToast(context, "无效手机号或邮箱地址");
      return false;
    } else if (TextUtils.isEmpty(password)) {
      TopToast.initTopToast(context, "请输入密码");
      return false;
    }
    return true;
  }

  public static boolean accountIsTrue(String account){
    // Accepts an exact mobile number or an email address.
    return RegexUtils.isMobileExact(account)||RegexUtils.isEmail(account);
  }

  public static boolean phoneIsTrue(String phone){
    if (!RegexUtils.isMobileExact(phone)) {
      return false;
    }
    return true;
  }

  public static void logout(Context context) {
    if (SPUtils.removeUser(context)) {
      Intent intent = new Intent(context, MainActivity.class);
      // CLEAR_TASK with NEW_TASK empties the back stack, so MainActivity becomes its only screen;
      // NEW_TASK also lets a non-activity context start it.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      context.startActivity(intent);
    } else {
      TopToast.initTopToast(context, "系统错误，请稍后重试");
    }
  }

  public static boolean registerUser(Context context, String phone, String code, String password){
    // isEmpty throws on null, so all three strings must be non-null; checks run in order and only
    // the first failure is shown.
    if (phone.isEmpty() || password.isEmpty() || code.isEmpty()) {
      TopToast.initTopToast(context, "请输入完整信息");
      return false;
    } else if (!phoneIsTrue(phone)) {
      TopToast.initTopToast(context, "无效手机号");
      return false;
    } else if (password.length() < 8 || password.length() > 20) {
      TopToast.initTopToast(context, "请输入8-20位的密码");
      return false;
    } else if (!ispsd(password)) {
      TopToast.initTopToast(context, "请输入含数字、字母的密码");
      return false;
    }
    return true;
  }

  public static boolean forgetPw(Context context, String account,String code, String newPw, String confirmNewPw){
    if (account.isEmpty() || newPw.isEmpty()||code.isEmpty()||confirmNewPw.isEmpty()){
      TopToast.initTopToast(context, "请输入完整信息");
      return false;
    } else if (!accountIsTrue(account)){
      TopToast.initTopToast(context,"无效手机号或邮箱地址");
      return false;
    } else if (newPw.length()<8||newPw.length()>20){
      TopToast.initTopToast(context,"请输入8-20位的密码");
      return false;
    }else if (!UserUtils.ispsd(newPw)) {
      TopToast.initTopToast(context, "请输入含数字、字母的密码");
      return false;
    }else if (!confirmNewPw.equals(newPw)){
      TopToast.initTopToast(context,"两次密码输入不一致");
      return false;
    } else {
      return true;
    }
  }

  public static boolean changePhone(Context context,String phone,String code){
    // TextUtils.isEmpty accepts null here, unlike the String.isEmpty checks in the other methods.
    if (TextUtils.isEmpty(phone)) {
      TopToast.initTopToast(context, "请输入手机号");
      return false;
    } else if (TextUtils.isEmpty(code)) {
      TopToast.initTopToast(context, "请输入验证码");
      return false;
    } else if (!RegexUtils.isMobileExact(phone)) {
      TopToast.initTopToast(context, "无效手机号");
      return false;
    }
    return true;
  }

  public static boolean changePw(Context context,String newPw,String confirmNewPw){
    if ( newPw.isEmpty() || confirmNewPw.isEmpty()) {
      TopToast.initTopToast(context, "请输入完整信息");
      return false;
    }  else if (newPw.length() < 8 || newPw.length() > 20) {
      TopToast.initTopToast(context, "请输入8-20位的密码");
      return false;
    } else if (!UserUtils.ispsd(newPw)) {
      TopToast.initTopToast(context, "请输入含数字、字母的密码");
      return false;
    } else if (!confirmNewPw.equals(newPw)) {
      TopToast.initTopToast(context, "两次密码输入不一致");
      return false;
    } else {
      return true;
    }
  }

  //密码须同时含有字母和数字
  public static boolean ispsd(String pw){
    // matches needs the whole string to fit. One branch takes a letter before a digit and the
    // other a digit before a letter, so "abc12345" and "123abcde" pass and "abcdefgh" fails;
    // symbols are allowed alongside.
    Pattern pattern=Pattern.compile(".*[a-zA-Z].*[0-9].*|.*[0-9].*[a-zA-Z].*");
    Matcher matcher=pattern.matcher(pw);
    return matcher.matches();
  }

  public static boolean bindingEmail(Context context,String email){
    // An empty email gets its own message before the format check; a null one throws here.
    if (email.isEmpty()) {
      TopToast.initTopToast(context, "请输入邮箱地址");
      return false;
    } else if (!RegexUtils.isEmail(email)) {
      TopToast.initTopToast(context, "请输入正确的邮箱地址");
      return false;
    } else {
      return true;
    }
  }
}
