/*
 * Sends a third-party login identifier to the server's check endpoint in the background. On the
 * main thread it then either signs the user in or sends them to phone binding. When the reply's
 * err field is the string "true", the user's phone, name, id and salt are saved through SPUtils
 * and MainActivity opens as a fresh task. Any other err value opens BindphoneActivity carrying the
 * identifier and the what code passed in.
 */
package com.ds.dingsheng.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.ds.dingsheng.activitys.BindphoneActivity;
import com.ds.dingsheng.activitys.MainActivity;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.views.TopToast;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ThirdJudgeHelper extends AsyncTask<String,String,String> {
    private Context context;
    private OkHttpClient client;
    private Response response;
    private String content;
    private int what;
    public ThirdJudgeHelper(Context context, String content, int what){
        this.context = context;
        this.content = content;
        this.what = what;
    }

    @Override
    protected String doInBackground(String... strings) {

        try {
            client = new OkHttpClient();
            FormBody body = new FormBody.Builder()
                    .add("check",content)
                    .build();
            Request request = new Request.Builder().url("https://www.app-service.example/api/app/check_login").post(body).build();
            response = client.newCall(request).execute();
            response.body().source().request(Long.MAX_VALUE); // 在后台读完响应体，主线程的 string() 只取内存中的数据
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            String result;
            if (response==null){
                TopToast.initTopToast(context,"网络延迟，请稍后重试");
                return;
            }
            result = response.body().string();
            if(result.contains("System Error")){//系统维护
                TopToast.initTopToast(context,"系统维护，请稍后重试");
                return;
            }
            JSONObject object = new JSONObject(result);
            // err is read as a string, so a JSON boolean true also matches, because getString
            // turns it into "true".
            if (object.getString("err").equals("true")){
                String phone = object.getString("phone");
                String name = object.getString("name");
                int userId = object.getInt("id");
                String salt = object.getString("salt");
                // Nothing is saved unless all four fields are present. A missing one throws and
                // falls to the catch with no toast.
                if (SPUtils.saveUser(context,phone,name,userId,salt)){
                    Intent intent = new Intent(context, MainActivity.class);
                    // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK drops
                    // the earlier screens so Back does not return to them.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }else {
                    TopToast.initTopToast(context,"网络延迟，请稍后重试");
                }
            }else {
                Intent intent = new Intent(context, BindphoneActivity.class);
                intent.putExtra("what",what);
                intent.putExtra("name",content);
                context.startActivity(intent);
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
