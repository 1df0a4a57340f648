/*
 * Asks only for those of the given permissions the activity does not yet hold, and returns true
 * when nothing needs asking, so the caller can go ahead at once.
 */
package com.ds.dingsheng.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class GetPermisson {
  public static boolean addPermiss(Activity activity, String[] permis, int requestCode) {
    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
    // Runtime permission checks start at API 23; below it, manifest permissions are already
    // granted.
    if (currentapiVersion >= 23) {
      ArrayList<String> permissList=new ArrayList<>();
      for(int i=0;i<permis.length;i++){
        if (ContextCompat.checkSelfPermission(activity, permis[i]) != PackageManager.PERMISSION_GRANTED) {
          permissList.add(permis[i]);
        }
      }
      if (permissList.isEmpty()) {
        //说明没有权限要申请
        return true;
      }else{
        ActivityCompat.requestPermissions(activity, permissList.toArray(new String[permissList.size()]), requestCode);
        // False tells the caller to wait for onRequestPermissionsResult with this requestCode.
        return false;
      }
    }else{
      //说明api<23
      return true;
    }
  }
}
