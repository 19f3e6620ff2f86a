/*
 * Base for the app's activities. onCreate runs a fixed startup sequence: it styles the status bar
 * and, on recreation, restores the vehicle and subject selection into AppConfig. It then calls the
 * subclass hooks initData, initWidget, initView and initListener in that order. The selection is
 * written to the saved-state bundle under the same two keys that restoreState reads, so the global
 * AppConfig values survive recreation. Navigation helpers pair each start or finish with slide
 * animations. One event-bus subscription per activity is held in a field and disposed in
 * onDestroy, and analytics session tracking is tied to onResume and onPause.
 */
package com.symezo.subjectone.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.symezo.subjectone.R;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.event.EventBus;
import com.symezo.subjectone.event.EventMessage;
import com.symezo.subjectone.ui.widget.common.CommonToast;
import com.symezo.subjectone.util.AppUtils;
import com.jaeger.library.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Only the most recent subscription made through subscribeEvent is kept here, and it is the
     * one disposed when the activity is destroyed.
     */
    private Disposable disposable;
    protected ProgressDialog messageDialog;
    protected ProgressDialog updateDialog;
    /**
     * Assigned to this activity at the start of onCreate, before setStatusBarColor reads it, so
     * that assignment must stay first.
     */
    protected Context context;

    protected abstract void initData();

    protected abstract void initListener();

    protected abstract void initView();

    protected abstract void initWidget();

    public void finishWithAnimation() {
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * Keys must match those written in onSaveInstanceState; a missing key yields 0 from
     * Bundle.getInt.
     */
    protected void restoreState(Bundle bundle) {
        AppConfig.carType = bundle.getInt("vehiceltype");
        AppConfig.subject = bundle.getInt("subjecttype");
    }

    protected void setStatusBarColor() {
        // From API 23 the light-status-bar flag draws dark icons, so a white bar stays readable;
        // older versions get the dark primary colour instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setColor(this, ContextCompat.getColor(context, R.color.white), 0);
        } else {
            StatusBarUtil.setColor(this, ContextCompat.getColor(context, R.color.colorPrimaryDark), 0);
        }
    }

    /**
     * Each call builds a fresh non-cancelable dialog and stores it in messageDialog, so callers
     * dismiss the current one through that field.
     */
    protected void showProgressDialog(String msg) {
        messageDialog = new ProgressDialog(this);
        messageDialog.setMessage(msg);
        messageDialog.setCancelable(false);
        messageDialog.show();
    }

    /**
     * Unlike showProgressDialog, this dialog is built once and reused on later calls.
     */
    protected void showUpdatingDialog() {
        if (updateDialog == null) {
            updateDialog = new ProgressDialog(this);
            updateDialog.setMessage("更新中...");
            updateDialog.setCancelable(false);
        }
        updateDialog.show();
    }

    protected void subscribeEvent(Consumer<EventMessage> consumer) {
        disposable = EventBus.getInstance().ofType(EventMessage.class).subscribe(consumer);
    }

    public void startActivityForResultWithAnimation(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public void startActivityWithAnimation(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Does nothing when no subscription was made or it is already disposed, so onDestroy can call
     * it unconditionally.
     */
    protected void disposeSubscription() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Back goes through finishWithAnimation so leaving by back uses the same slide-out as other
     * exits.
     */
    @Override
    public void onBackPressed() {
        finishWithAnimation();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setStatusBarColor();
        // Only a recreated activity has saved state; a fresh launch keeps whatever AppConfig
        // already holds.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        initData();
        AppUtils.setLightStatusBar(this, true);
        initWidget();
        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposeSubscription();
        // The shared toast instance is released whenever any activity built on this class is
        // destroyed.
        CommonToast.getInstance().release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("vehiceltype", AppConfig.carType);
        outState.putInt("subjecttype", AppConfig.subject);
    }
}
