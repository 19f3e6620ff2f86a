/*
 * Shows cache size, selected question bank, city and an update dot, and routes each row click to
 * an update check, the store page, the bank or city pickers, agreement and privacy pages, or
 * account deletion. onClick dispatches on the view id, and most rows just start another activity.
 * Labels changed on other screens come back through the events subscribed in initListener, which
 * rewrite the city and bank text. Account deletion passes through a confirm dialog, then logout
 * sends the stored unionid to UserApi.deleteUser, shows a toast for the outcome and posts event
 * 1009 on success. initView and initListener use views assigned in initWidget, so initWidget must
 * run before them.
 */
package com.symezo.subjectone.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.api.callback.ResultCallback;
import com.symezo.subjectone.api.request.UserApi;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.dto.CommonResult;
import com.symezo.subjectone.event.EventBus;
import com.symezo.subjectone.event.EventMessage;
import com.symezo.subjectone.entity.UserInfoEntity;
import com.symezo.subjectone.util.AppUtils;
import com.symezo.subjectone.util.JsonUtils;
import com.symezo.subjectone.util.SpUtils;
import com.symezo.subjectone.util.StringUtils;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.common.CommonDialog;
import com.symezo.subjectone.ui.widget.common.CommonToast;
import com.umeng.cconfig.UMRemoteConfig;

import io.reactivex.functions.Consumer;

/**
 * 设置、其他界面
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    //METHOD

    private void logout(){
        // userInfo is parsed from the stored user JSON the first time deletion is confirmed and
        // reused for later attempts.
        if(userInfo == null){
            userInfo = JsonUtils.fromJson(SpUtils.getString(this, "user_info"), UserInfoEntity.class);
        }
        // Without a unionid no request is sent and no toast is shown.
        if(TextUtils.isEmpty(userInfo.getUnionid())){
            return;
        }
        UserApi.deleteUser(userInfo.getUnionid(), new ResultCallback<CommonResult<Object>>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(CommonResult<Object> objectCommonResult) {
                // Code 0 counts as success; any other code, a null result or onError all show the
                // same failure toast.
                if(objectCommonResult != null && objectCommonResult.getCode() == 0){
                    CommonToast.getInstance().showToast(SettingsActivity.this, "注销成功");
                    // Event 1009 is posted only after a successful deletion, for subscribers
                    // elsewhere to act on.
                    EventBus.getInstance().post(EventMessage.create(1009));
                }else{
                    CommonToast.getInstance().showToast(SettingsActivity.this, "注销失败，请重试");
                }
            }

            @Override
            public void onError(Throwable e) {
                CommonToast.getInstance().showToast(SettingsActivity.this, "注销失败，请重试");
            }
        });
    }

    //FRAMEWORK

    @Override
    protected void initData() {
        setContentView(R.layout.activity_settings);
    }

    @Override
    protected void initView() {
        updateLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        questionBankLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        userAgreementLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        icpLayout.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        //设置缓存大小
        cacheText.setText(AppUtils.getCacheSize(context));
        //设置题库名称
        questionBankText.setText(AppUtils.getCarTypeName(AppConfig.carType));
        //赋值城市信息
        String cityName = SpUtils.getString(context, "city_name");
        // An empty stored city name leaves the text from the layout.
        if (!TextUtils.isEmpty(cityName)) {
            cityText.setText(cityName);
        }
        //更新提示
        String appVersion = UMRemoteConfig.getInstance().getConfigValue("app_version");
        // The remote app_version is read as an int and compared with the installed version code,
        // e.g. installed 12 and remote 13 shows the dot, remote 12 hides it; an empty remote value
        // leaves the dot as the layout set it.
        if (!TextUtils.isEmpty(appVersion)) {
            int serverVersion = StringUtils.toInt(appVersion);
            if (AppUtils.getVersionCode(context) < serverVersion) {
                updateDot.setVisibility(View.VISIBLE);
            } else {
                updateDot.setVisibility(View.GONE);
            }
        }
        //隐藏评分
        rateLayout.setVisibility(View.GONE);
        subscribeEvent(new Consumer<EventMessage>() {
            @Override
            public void accept(EventMessage eventMessage) throws Exception {
                // Null events are dropped before the type is read.
                if (eventMessage == null) {
                    return;
                }
                int eventCode = eventMessage.getType();
                switch (eventCode) {
                    case 1003:
                        // Event 1003 carries the picked city name as a String in its data; an
                        // empty name is ignored.
                        String cityName = (String) eventMessage.getData();
                        if (!TextUtils.isEmpty(cityName)) {
                            cityText.setText(cityName);
                        }
                        break;
                    case 1005:
                        // Event 1005 carries no data; the city is read again from storage and the
                        // bank name from AppConfig.carType, which may have changed since the screen
                        // opened.
                        String cityNameNew = SpUtils.getString(context, "city_name");
                        if (!TextUtils.isEmpty(cityNameNew)) {
                            cityText.setText(cityNameNew);
                        }
                        questionBankText.setText(AppUtils.getCarTypeName(AppConfig.carType));
                        break;
                }
            }
        });
    }

    @Override
    protected void initWidget() {
        updateLayout = findViewById(R.id.ll_activity_settings_update);
        cacheText = findViewById(R.id.tv_settings_cache);
        rateLayout = findViewById(R.id.ll_activity_settings_rate);
        shareLayout = findViewById(R.id.ll_activity_settings_share);
        questionBankLayout = findViewById(R.id.ll_activity_settings_question_bank);
        questionBankText = findViewById(R.id.tv_bank_name);
        cityLayout = findViewById(R.id.ll_activity_settings_city_pick);
        cityText = findViewById(R.id.tv_city_name);
        userAgreementLayout = findViewById(R.id.ll_activity_settings_service);
        privacyLayout = findViewById(R.id.ll_activity_settings_privacy);
        updateDot = findViewById(R.id.iv_update_dot);
        logoutLayout = findViewById(R.id.ll_activity_settings_cancel);
        icpLayout = findViewById(R.id.ll_activity_settings_icp_beian);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Uses the same comparison as the update dot: only a remote version code above the
            // installed one opens the store chooser, while an empty or not-higher value shows the
            // up-to-date toast.
            case R.id.ll_activity_settings_update:
                //检查更新
                String appVersion = UMRemoteConfig.getInstance().getConfigValue("app_version");
                if (!TextUtils.isEmpty(appVersion)) {
                    int serverVersion = StringUtils.toInt(appVersion);
                    if (AppUtils.getVersionCode(context) < serverVersion) {
                        intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        // The market scheme with this app's package name points the chooser at the
                        // store listing of this app.
                        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                        context.startActivity(Intent.createChooser(intent, "有新版本需要更新~"));
                    } else {
                        CommonToast.getInstance().showToast(context, "已是最新版本~");
                    }
                } else {
                    CommonToast.getInstance().showToast(context, "已是最新版本~");
                }
                break;
            case R.id.ll_activity_settings_rate:
                //评分
                intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                context.startActivity(Intent.createChooser(intent, "亲，给个好评哦~"));
                break;
            // After the picker closes, the bank and city labels change only through the events
            // handled in initListener, since onResume refreshes nothing.
            case R.id.ll_activity_settings_question_bank:
                //题库切换
                intent = new Intent(context, QuestionBankTypeActivity.class);
                startActivityWithAnimation(intent);
                break;
            case R.id.ll_activity_settings_city_pick:
                //城市选择
                intent = new Intent(context, CityPickActivity.class);
                startActivityWithAnimation(intent);
                break;
            case R.id.ll_activity_settings_service:
                //用户协议
                intent = new Intent(context, WebPageActivity.class);
                AppUtils.getChannel(context);
                // The user agreement is a page bundled in the app's assets, loaded by
                // WebPageActivity.
                intent.putExtra("detail_url", "file:///android_asset/web/011310324062.html");
                startActivityWithAnimation(intent);
                break;
            case R.id.ll_activity_settings_privacy:
                //隐私协议
                intent = new Intent(context, WebPageActivity.class);
                // The privacy page is chosen by whether the channel string from AppUtils contains
                // a given substring.
                String privacyUrl = AppUtils.getChannel(context).contains("huawei")
                        ? "https://www.privacy-host.example/privacy/newone/"
                        : "https://www.privacy-host.example/privacy/one/";
                intent.putExtra("detail_url", privacyUrl);
                startActivityWithAnimation(intent);
                break;
            case R.id.ll_activity_settings_cancel:
                // Deletion is offered only when the stored is_login flag is true; otherwise a
                // toast asks the user to log in and the click ends there.
                if (!SpUtils.getBoolean(this, "is_login", false)) {
                    //未登录
                    CommonToast.getInstance().showToast(this, "您未登录，请先登录~");
                    return;
                }
                //注销账号
                // 创建对应的dialog
                if (logoutDialog == null) {
                    // The dialog is built on first use and reused; the confirm button dismisses it
                    // before calling logout, so a failed request leaves the dialog closed with
                    // only a toast.
                    logoutDialog = new CommonDialog(context, "温馨提示", "注销账号是不可恢复的操作，您账号下数据将被清空，确定要注销吗？",
                            new String[]{"取消", "确定"}, new View.OnClickListener[]{new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //取消 - 关闭弹窗
                            logoutDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //确定 - 注销登录
                            logoutDialog.dismiss();
                            logout();
                        }
                    }}, false);
                }
                logoutDialog.show();
                break;
            case R.id.ll_activity_settings_icp_beian: {
                //icp备案
                Intent icpIntent =new Intent(context,WebPageActivity.class);
                icpIntent.putExtra("detail_url","https://beian.miit.gov.cn/");
                startActivityWithAnimation(icpIntent);
            }
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    //VARIABLE
    private LinearLayout updateLayout;
    private TextView cacheText;
    private LinearLayout rateLayout;
    private LinearLayout shareLayout;
    private LinearLayout questionBankLayout;
    private TextView questionBankText;
    private LinearLayout cityLayout;
    private TextView cityText;
    private LinearLayout userAgreementLayout;
    private LinearLayout privacyLayout;
    private ImageView updateDot;
    private LinearLayout logoutLayout;

    /**
     * Created on the first logged-in tap of the delete-account row and shown again on later taps.
     */
    private CommonDialog logoutDialog;

    private LinearLayout icpLayout;
    /**
     * Parsed user data, null until logout first loads it from storage.
     */
    private UserInfoEntity userInfo;

}
