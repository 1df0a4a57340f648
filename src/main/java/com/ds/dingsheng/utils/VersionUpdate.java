/*
 * Downloads an APK update through the system DownloadManager into the app's external downloads
 * directory, then opens the package installer once that download succeeds. createDialogUpdate asks
 * the user first, and its confirm button calls gotoUpdate. gotoUpdate enqueues the request and
 * registers a DownCompleteReceiver bound to the returned download id. The target file lives in
 * downloadFile on the shared singleton, which gotoUpdate writes and the receiver reads.
 */
package com.ds.dingsheng.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 版本更新
 */
public class VersionUpdate {
  /**
   * Written by gotoUpdate and read by the receiver on newer API levels; another gotoUpdate call
   * replaces it.
   */
  File downloadFile;
  /**
   * Created eagerly; newInstance returns this same object every time.
   */
  private static VersionUpdate versionUpdate=new VersionUpdate();

  public static VersionUpdate newInstance(){
    return versionUpdate;
  }

  /**
   * An inner class, so onReceive can read downloadFile of the enclosing singleton.
   */
  public class DownCompleteReceiver extends BroadcastReceiver {

    long enqueueId;
    public DownCompleteReceiver(long enqueueId) {
      this.enqueueId=enqueueId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      DownloadManager downloadManager=(DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
      long info = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
      // Completion broadcasts arrive for every download; only the one with the enqueued id goes
      // on.
      if (enqueueId != info) {
        return;
      }
      DownloadManager.Query query=new DownloadManager.Query();
      query.setFilterById(this.enqueueId);
      Cursor cursor = downloadManager.query(query);
      // The status is queried because the broadcast alone does not say whether the download
      // succeeded.
      if (cursor != null && cursor.moveToFirst()) {
        int stat = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        if (DownloadManager.STATUS_SUCCESSFUL == stat) {
          if (Build.VERSION.SDK_INT > 23) {
            Uri uri = FileProvider.getUriForFile(context, "com.ds.dingsheng.fileprovider", downloadFile);
            Intent intent1 = new Intent(Intent.ACTION_VIEW);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent1.setDataAndType(uri,
                "application/vnd.android.package-archive");
            context.startActivity(intent1);
          } else {
            Uri uri = Uri.parse("file://" + cursor
                .getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)));
            //execute this intent
            installAPP(uri, context);

          }
        }
        cursor.close();
      }
    }

    private void installAPP(Uri uri, Context context) {
      Intent install = new Intent(Intent.ACTION_VIEW).setDataAndType(uri,
          "application/vnd.android.package-archive");
      install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(install);
    }
  }
  public void gotoUpdate(Context context, String url) {
    DownloadManager downloadManager = (DownloadManager) context
        .getSystemService(Context.DOWNLOAD_SERVICE);
    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
    request.setMimeType("application/vnd.android.package-archive");
    downloadFile=new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"app-release.apk");
    downloadFile.delete(); // 旧安装包还在时，下载会另存为带后缀的文件名，安装的就是旧包

    request.setDestinationUri(Uri.fromFile(downloadFile));
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    request.setTitle("下载新版本");
    request.setVisibleInDownloadsUi(true);
    // Each call registers a new receiver that reacts only to the id returned here.
    long enqueueId = downloadManager.enqueue(request);
    context.registerReceiver(new DownCompleteReceiver(enqueueId),
        new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
  }

  public void createDialogUpdate(Context context, String url) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // Not cancelable, so back presses and outside taps do nothing; only the two buttons close it.
    builder.setTitle("更新提示").setMessage("发现新版本，是否立即更新?").setCancelable(false)
        .setNeutralButton("取消",
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
              }
            })
        .setPositiveButton("立即更新",
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog,
                  int id) {
                gotoUpdate(context, url);
                dialog.dismiss();
              }
            });
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
  }
}
