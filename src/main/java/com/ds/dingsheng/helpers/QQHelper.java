/*
 * Supplies a base callback for the QQ SDK that ignores null or empty results and hands non-empty
 * JSON to doComplete, which subclasses override. Errors and cancels are ignored.
 */
package com.ds.dingsheng.helpers;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQHelper  {
    public static class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            if (o == null) {
                return;
            }
            // A non-null result that is not a JSONObject throws ClassCastException here.
            JSONObject response = (JSONObject) o;
            if (response.length() == 0) {
                return;
            }
            doComplete((JSONObject)o);
        }
        protected void doComplete(JSONObject values) {

        }
        @Override
        public void onError(UiError uiError) {}

        @Override
        public void onCancel() {}
    }
}
