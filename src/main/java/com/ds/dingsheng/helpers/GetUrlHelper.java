/*
 * Asks the server for the URL tied to one essay id and publishes the answer in the static url
 * field once the reply reaches the main thread.
 */
package com.ds.dingsheng.helpers;

import android.os.AsyncTask;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUrlHelper extends AsyncTask<String,String,String> {
    private OkHttpClient client;
    private Response response;
    private int essayId;
    /**
     * Shared by every instance. It keeps its previous value (null before any success) until
     * onPostExecute parses a reply, so code reading it right after execute() sees the old URL.
     */
    public static String url;
    public GetUrlHelper(int essayId){
        this.essayId = essayId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            client = new OkHttpClient();
            // The id is sent as its decimal string under "pid", e.g. essayId 42 becomes pid=42.
            FormBody body = new FormBody.Builder()
                    .add("pid",essayId+"")
                    .build();
            Request request = new Request.Builder().url("https://www.app-service.example/api/app/url").post(body).build();
            response = client.newCall(request).execute();
            response.body().source().request(Long.MAX_VALUE); // 在后台读完响应体，主线程的 string() 只取内存中的数据
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        try {
            if (response == null) {
                return;
            }
            String result;
            result = response.body().string();
            JSONObject object = new JSONObject(result);
            url = object.getString("url");
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }

    }
}
