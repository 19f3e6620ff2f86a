/*
 * Lets the user pick one of two VIP plans and pay for it through the WeChat SDK. Tapping a plan
 * card sets isStandardPlan and calls updatePlanUi, which fixes payAmount in fen and restyles both
 * cards. The pay button then calls requestPrepay, which reads the stored user info and asks
 * UserApi.prePay for a prepay order; on code 0 it hands the result to sendWxPayRequest. The
 * outcome comes back as an event of type 1012, and a code of 0 sets result 1000 and closes the
 * screen. Back opens a dialog that either retries payment or leaves with a result that depends on
 * must_pay.
 */
package com.symezo.subjectone.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.symezo.subjectone.R;
import com.symezo.subjectone.DriverExamOneApplication;
import com.symezo.subjectone.api.callback.ResultCallback;
import com.symezo.subjectone.api.request.UserApi;
import com.symezo.subjectone.dto.CommonResult;
import com.symezo.subjectone.dto.PayPreResult;
import com.symezo.subjectone.entity.UserInfoEntity;
import com.symezo.subjectone.event.EventMessage;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.common.CommonDialog;
import com.symezo.subjectone.ui.widget.common.CommonToast;
import com.symezo.subjectone.ui.widget.privacy.CommonClickableSpan;
import com.symezo.subjectone.util.JsonUtils;
import com.symezo.subjectone.util.SpUtils;
import com.symezo.subjectone.util.StringUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.functions.Consumer;

public class VipPayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created anew on each back press. The button listeners refer to this field to dismiss it.
     */
    private CommonDialog confirmDialog;
    /**
     * Filled from the user_info JSON in shared preferences each time requestPrepay runs.
     */
    private UserInfoEntity userInfo;

    /**
     * true selects the standard plan at 999 fen and false the other plan at 1690 fen. It is set in
     * initListener and by the card clicks.
     */
    private boolean isStandardPlan;
    private ConstraintLayout standardPlanCard;
    private ConstraintLayout vipPlanCard;
    private TextView standardPriceView;
    private TextView vipPriceView;

    private TextView originalPriceView;
    private TextView discountPriceView;
    private TextView agreementText;
    private Button payButton;

    /**
     * Amount sent to the server, kept in step with isStandardPlan by updatePlanUi. For example,
     * 999 fen is ¥9.99.
     */
    private int payAmount = 999;// 默认分

    /** IWXAPI 是第三方app和微信通信的openapi接口 **/
    private IWXAPI wxApi;

    /** 是否强制消费 **/
    private boolean mustPay = false;

    /** 请求预支付 **/
    private void requestPrepay() {
        // Reads the user again on every request, so the latest stored openid and unionid are sent.
        // If the preference is empty, the field keeps whatever it held before.
        String userInfoJson = SpUtils.getString(context, "user_info");
        if (!TextUtils.isEmpty(userInfoJson)) {
            userInfo = JsonUtils.fromJson(userInfoJson, UserInfoEntity.class);
        }
        String openId = userInfo.getOpenid();
        String unionId = userInfo.getUnionid();
        // The order description names the plan selected at the moment of the request, matching
        // payAmount.
        String description = "驾考科目一-开通" + (isStandardPlan ? "普通VIP" : "超级VIP");
        // Stays up until the callback dismisses messageDialog in either onNext or onError.
        showProgressDialog("");
        // payAmount is read at this moment, so the last plan tapped is the one charged.
        UserApi.prePay(openId, description, payAmount, unionId, new ResultCallback<CommonResult<PayPreResult>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onNext(CommonResult<PayPreResult> result) {
                messageDialog.dismiss();
                Log.i("pay_debug", "onNext:" + result.getCode());
                // Only code 0 starts the WeChat request. Any other code is shown in a toast so the
                // user can try again.
                if (result != null && result.getCode() == 0) {
                    sendWxPayRequest(result.getData());
                } else {
                    CommonToast.getInstance().showToast(VipPayActivity.this, "预支付失败：" + result.getCode() + "，请重试");
                }
            }

            @Override
            public void onError(Throwable e) {
                messageDialog.dismiss();
                Log.i("pay_debug", "onError:" + e.toString());
                CommonToast.getInstance().showToast(VipPayActivity.this, "预支付失败：" + e.getMessage() + "，请重试");
            }
        });
    }

    /** 刷新套餐UI **/
    private void updatePlanUi() {
        // Both branches set the price, the button text and the look of both cards together, so the
        // amount charged matches what is shown. For example, the second branch charges 1690 fen
        // and the button reads ¥16.9.
        if (isStandardPlan) {
            payAmount = 999; // 分
            payButton.setText("立即开通   ¥9.99");
            standardPlanCard.setBackground(ContextCompat.getDrawable(this, R.drawable.vip_card_selected));
            vipPlanCard.setBackground(ContextCompat.getDrawable(this, R.drawable.vip_card_normal));
            standardPriceView.setBackground(ContextCompat.getDrawable(this, R.drawable.vip_price_selected));
            vipPriceView.setBackground(ContextCompat.getDrawable(this, R.drawable.vip_price_normal));
            standardPriceView.setTextColor(ContextCompat.getColor(this, R.color.white));
            vipPriceView.setTextColor(ContextCompat.getColor(this, R.color.vip_theme));
        } else {
            payAmount = 1690; //分
            payButton.setText("立即开通   ¥16.9");
            standardPlanCard.setBackground(ContextCompat.getDrawable(this, R.drawable.vip_card_normal));
            vipPlanCard.setBackground(ContextCompat.getDrawable(this, R.drawable.vip_card_selected));
            standardPriceView.setBackground(ContextCompat.getDrawable(this, R.drawable.vip_price_normal));
            vipPriceView.setBackground(ContextCompat.getDrawable(this, R.drawable.vip_price_selected));
            standardPriceView.setTextColor(ContextCompat.getColor(this, R.color.vip_theme));
            vipPriceView.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    /** 发起微信支付请求 **/
    private void sendWxPayRequest(PayPreResult preResult) {
        // A null prepay result sends nothing and shows no message.
        if(preResult == null) return;
        // Every field of the request is copied straight from the server's prepay result. The
        // outcome of the payment is handled by the event subscription set up in initListener.
        PayReq request = new PayReq();
        request.appId = preResult.getAppId();
        request.partnerId = preResult.getPartnerId();
        request.prepayId = preResult.getPrepayId();
        request.packageValue = preResult.getPackageValue();
        request.nonceStr = preResult.getNonceStr();
        request.timeStamp = preResult.getTimeStamp();
        request.sign = preResult.getSign();
        wxApi.sendReq(request);
    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_vip_pay);
        if (getIntent() != null) {
            // When must_pay is true, the back dialog's second button reads 马上退出 and leaves with
            // result -1000 instead of 1000.
            mustPay = getIntent().getBooleanExtra("must_pay", false);
        }
    }

    @Override
    protected void initListener() {
        // The WeChat API object must exist before any pay request, so it is created here with the
        // application context.
        wxApi = WXAPIFactory.createWXAPI(DriverExamOneApplication.getInstance(), "YOUR_WECHAT_APP_ID", false);
        // Starts on the standard plan, so payAmount and the card styles are set before any click.
        isStandardPlan = true;
        updatePlanUi();

        /** 订阅事件 **/
        subscribeEvent(new Consumer<EventMessage>() {
            @Override
            public void accept(EventMessage event) throws Exception {
                if (event == null) return;
                // Only type 1012 events are handled, and their data is cast to Integer. A non-zero
                // code leaves the screen open.
                if (event.getType() == 1012) {
                    int code = (Integer) event.getData();
                    if (code == 0) {
                        /** 支付成功 进入应用 **/
                        setResult(1000);
                        finishWithAnimation();
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        /** 设置View监听 **/
        payButton.setOnClickListener(this);
        standardPlanCard.setOnClickListener(this);
        vipPlanCard.setOnClickListener(this);
    }

    @Override
    protected void initWidget() {
        originalPriceView = findViewById(R.id.tv_original_price);
        // ORs the strike-through flag into the existing paint flags, keeping the others.
        originalPriceView.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        discountPriceView = findViewById(R.id.tv_origin_discount);
        discountPriceView.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//中划线
        agreementText = findViewById(R.id.tv_user_agreement);
        payButton = findViewById(R.id.btn_to_pay);

        standardPlanCard = findViewById(R.id.cl_standard_plan);
        vipPlanCard = findViewById(R.id.cl_vip_plan);
        standardPriceView = findViewById(R.id.tv_price_standard);
        vipPriceView = findViewById(R.id.tv_price_vip);

        /** 点击文字添加点击效果 **/
        String originalString = getString(R.string.vip_agreement);
        String linkText = getString(R.string.vip_agreement_link);
        // The link range is found by searching the full agreement string for the link string.
        int start = StringUtils.indexOf(originalString, linkText);
        SpannableString spannableString = new SpannableString(originalString);
        // The clickable range runs from the first occurrence of linkText to its end. For
        // example, a match at index 5 with length 4 covers 5 to 9.
        int end = linkText.length() + start;
        // Tapping the linked part opens WebPageActivity with a fixed address and the app name as
        // its title.
        spannableString.setSpan(new CommonClickableSpan(context, R.color.vip_theme, false, new CommonClickableSpan.SpanClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent(VipPayActivity.this.context, WebPageActivity.class);
                        intent.putExtra("detail_url", "https://www.vendor.example/serve/one/");
                        intent.putExtra("detail_title", getString(R.string.app_name));
                        startActivityWithAnimation(intent);
                    }
                }), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(spannableString);
        // LinkMovementMethod is needed for the span to receive taps. The transparent highlight
        // hides the press colour.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly. The dialog's first button starts payment and
        // its second leaves.
        confirmDialog = new CommonDialog(this.context, this.context.getString(R.string.tip),
                "客官确定不开通VIP支持一下吗？",
                new String[]{"继续开通", mustPay ? "马上退出" : "继续免费"},
                new View.OnClickListener[]{
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Runs the same prepay path as the pay button, with the currently
                                // selected plan.
                                requestPrepay();
                                confirmDialog.dismiss();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                                // Sets 1000, the same code the success event sets, unless must_pay
                                // is true, in which case it sets -1000.
                                setResult(mustPay ? -1000 : 1000);
                                finishWithAnimation();
                            }
                        }
                });
        confirmDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Plan cards only change the selection. Only the pay button starts a payment.
        switch (v.getId()) {
            case R.id.btn_to_pay:
                /** 开通VIP **/
                requestPrepay();
                break;
            case R.id.cl_standard_plan:
                isStandardPlan = true;
                updatePlanUi();
                break;
            case R.id.cl_vip_plan:
                isStandardPlan = false;
                updatePlanUi();
                break;
        }
    }
}
