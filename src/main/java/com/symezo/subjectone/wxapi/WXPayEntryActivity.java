package com.symezo.subjectone.wxapi;

import com.symezo.subjectone.event.EventBus;
import com.symezo.subjectone.event.EventMessage;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 微信支付回调：发出 1012 事件（数据为 Integer 错误码，0 为支付成功）。WeChat hands the answer over
 * as it does to WXEntryActivity, whose intent handling this reuses.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getInstance().post(EventMessage.create(1012, Integer.valueOf(resp.errCode)));
        }
        finish();
    }
}
