/*
 * Posts a form built from paired key and value lists to a caller-given URL on a background thread,
 * then turns the server's reply into a short toast on the main thread. doInBackground stores the
 * Response in a field that onPostExecute reads afterwards, so the two steps share state and one
 * instance serves one request. Replies are sorted first by a failed call, then by a "System Error"
 * substring, then by the JSON "message" field.
 */
package com.ds.dingsheng.helpers;

import android.content.Context;
import android.os.AsyncTask;

import com.ds.dingsheng.menus.RequestMenu;
import com.ds.dingsheng.views.TopToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *举报模块的网络请求
 */
public class AsyncTaskHelper extends AsyncTask<String,String,String> {
    private Context context;

    private List<String> key;
    private List<String> value;
    private String url;
    private OkHttpClient client;
    private Response response;

    public AsyncTaskHelper(Context context ,List<String> key,List<String> value ,String url){
        this.context = context;
        this.key = key;
        this.value = value;
       this.url = url;
    }

    @Override
    protected String doInBackground(String... strings) {

        try {

            List<RequestMenu> menuList = new ArrayList<>();
            // Keys and values are paired by index, so value must have at least as many entries as
            // key, and any extra values are ignored. With an empty key list an empty form is
            // posted.
            for(int i=0;i<key.size();i++){
                menuList.add(new RequestMenu(key.get(i),value.get(i)));
            }
            FormBody.Builder body = new FormBody.Builder();
            if(menuList.size()>0) {
                for (RequestMenu menu : menuList) {
                    body.add(menu.getName(), menu.getValue());
                }
            }
            client=new OkHttpClient();
            FormBody body1 = body.build();
            Request request = new Request.Builder().url(url).post(body1).build();
            response = client.newCall(request).execute();
            response.body().source().request(Long.MAX_VALUE); // 在后台读完响应体，主线程的 string() 只取内存中的数据

        } catch (IOException e) {
            e.printStackTrace();
        }

        // The returned string is not used. onPostExecute works from the response field instead,
        // which stays null when the call threw.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        String result;
        try {
            if (response==null){
                TopToast.initTopToast(context,"网络延迟，请稍后重试");
            }else {
                result = response.body().string();
                if (result.contains("System Error")) {//系统错误
                    TopToast.initTopToast(context,"系统错误，请稍后重试");
                } else {
                    JSONObject object = new JSONObject(result);
                    String message = object.getString("message");
                    // Follow and like-cancel replies end here without any toast.
                    if (message.equals("add follow")
                            ||message.equals("cancel zan is success")
                            ||message.equals("cancel follow")) {
                        return;
                    } else if(message.equals("add collect")){
                        TopToast.initBottomToast(context,"收藏成功");
                    } else if(message.equals("cancel collect")){
                        TopToast.initBottomToast(context,"已取消收藏");
                    } else if (message.equals("you had reports")) {
                        TopToast.initTopToast(context,"您已举报，请勿重复操作");
                    } else if (message.equals("Too many reports")) {
                        TopToast.initTopToast(context,"您今日举报次数已上限，请明日再操作");
                    } else if (message.equals("data is missing")) {// 系统维护
                        TopToast.initTopToast(context,"系统维护，请稍后重试");
                    } else {
                        TopToast.initBottomToast(context,"举报成功");
                    }
                }
            }
        } catch (JSONException | IOException e) {
            // A reply without a "message" key, or with text that is not JSON, lands here and shows
            // no toast.
            e.printStackTrace();
        }
    }
}
