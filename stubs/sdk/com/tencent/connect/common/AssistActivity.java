// Stand-in for the QQ open SDK's com.tencent.connect.common.AssistActivity: the screen that hands a share to the QQ
// app and gives its answer back to the sharing activity (request code 10103). Here the QQ user always sends it.
package com.tencent.connect.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AssistActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("key_response", "{\"ret\":0}"));
        finish();
    }
}
