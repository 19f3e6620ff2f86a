/*
 * Base for activities that take or pick photos, built on TakePhotoActivity rather than
 * AppCompatActivity. It keeps the same startup hook order, slide animations, event-bus
 * subscription and saved vehicle and subject keys as BaseActivity. It differs in its progress
 * dialog: the user can cancel it with back, and cancelling sets the canceled flag for subclasses
 * to read.
 */
package com.symezo.subjectone.ui.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.symezo.subjectone.R;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.event.EventBus;
import com.symezo.subjectone.event.EventMessage;
import com.symezo.subjectone.ui.widget.common.CommonToast;
import com.symezo.subjectone.util.AppUtils;
import com.jaeger.library.StatusBarUtil;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.devio.takephoto.app.TakePhotoActivity;

public abstract class BasePhotoActivity extends TakePhotoActivity {

    private Disposable disposable;
    /**
     * Set to true by the dialog's cancel listener; nothing in this class sets it back to false, so
     * subclasses handle any reset.
     */
    protected boolean canceled;
    protected ProgressDialog progressDialog;

    protected abstract void initData();

    protected abstract void initListener();

    protected abstract void initView();

    protected abstract void initWidget();

    public void finishWithAnimation() {
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * The null check covers the case where showProgressDialog has never been called.
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.white), 0);
        } else {
            StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.colorPrimaryDark), 0);
        }
    }

    /**
     * onCreate calls this rather than setStatusBarColor directly, giving subclasses one method to
     * override for the whole status-bar setup.
     */
    protected void setupStatusBar() {
        setStatusBarColor();
    }

    /**
     * The dialog is created once. Touching outside does not cancel it, but the back key does and
     * runs the cancel listener.
     */
    protected void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Log.i("BasePhoto", "onCancel");
                    canceled = true;
                }
            });
        }
        // The message is set outside the creation block so a reused dialog shows the new text on
        // every call.
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    protected void subscribeEvent(Consumer<EventMessage> consumer) {
        disposable = EventBus.getInstance().ofType(EventMessage.class).subscribe(consumer);
    }

    public void startActivityWithAnimation(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    protected void disposeSubscription() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onBackPressed() {
        finishWithAnimation();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Status-bar colours are resolved with this activity as context, so no separate context
        // field is needed before the hooks run.
        super.onCreate(savedInstanceState);
        setupStatusBar();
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
        CommonToast.getInstance().release();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("vehiceltype", AppConfig.carType);
        outState.putInt("subjecttype", AppConfig.subject);
    }
}
