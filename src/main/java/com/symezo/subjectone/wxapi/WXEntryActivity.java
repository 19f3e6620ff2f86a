/*
 * Receives WeChat's answer to a sign-in request. onCreate and onNewIntent both pass the intent to
 * the SDK's handleIntent, which calls back onReq or onResp; an intent the SDK can't handle closes
 * the activity at once. onResp posts event 1006 with the auth code only for a successful SendAuth
 * answer, then finishes in every case, so the activity never stays on screen. onNewIntent calls
 * setIntent first so getIntent returns the newest answer.
 */
package com.symezo.subjectone.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.symezo.subjectone.event.EventBus;
import com.symezo.subjectone.event.EventMessage;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录回调：授权成功时发出 1006 事件（数据为授权 code）
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (!WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getInstance().post(EventMessage.create(1006, ((SendAuth.Resp) resp).code));
        }
        finish();
    }
}
