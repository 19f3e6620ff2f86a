/*
 * Base for fragments. It keeps the host activity as context from onCreate, offers view lookup
 * inside rootView, and forwards animated navigation to a host that extends BaseActivity. Like the
 * activity base, it holds one event-bus subscription that is disposed in onDestroy. It also builds
 * a login prompt and an updating progress dialog on first use and reuses them on later calls.
 * Subclasses inflate their own layout in onCreateView and assign rootView, since the default here
 * returns null.
 */
package com.symezo.subjectone.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.symezo.subjectone.event.EventBus;
import com.symezo.subjectone.event.EventMessage;
import com.symezo.subjectone.ui.widget.common.CommonDialog;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public abstract class BaseFragment extends Fragment {
    protected CommonDialog loginDialog;
    protected Context context;
    private Disposable disposable;
    protected ProgressDialog progressDialog;
    protected View rootView;

    /**
     * Returns null until a subclass assigns rootView, so lookups must happen after inflation.
     */
    public <T extends View> T findViewOf(int resId) {
        return rootView != null ? rootView.<T>findViewById(resId) : null;
    }

    /**
     * Hosts that are not a BaseActivity finish without the slide animation; getActivity must be
     * non-null, so the fragment has to be attached.
     */
    public void finishHostActivity() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).finishWithAnimation();
        } else {
            getActivity().finish();
        }
    }

    protected void subscribeEvent(Consumer<EventMessage> consumer) {
        disposable = EventBus.getInstance().ofType(EventMessage.class).subscribe(consumer);
    }

    /**
     * The listeners are captured only on the first call; later calls reuse the existing dialog and
     * ignore the array passed in.
     */
    protected void showLoginDialog(View.OnClickListener[] onClickListeners) {
        if (this.loginDialog == null) {
            this.loginDialog
                    = new CommonDialog(
                    this.context,
                    "登录提示",
                    "登录后方可学习，马上进行登录吗？",
                    new String[]{"取消", "确定"}, onClickListeners, false);
        }
        this.loginDialog.show();
    }

    protected void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("正在更新中...");
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    /**
     * When the host is not a BaseActivity nothing is started and the intent is dropped.
     */
    public void startActivityForResultWithAnimation(Intent intent, int requestCode) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).startActivityForResultWithAnimation(intent, requestCode);
        }
    }

    public void startActivityWithAnimation(Intent intent) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).startActivityWithAnimation(intent);
        }
    }

    protected void disposeSubscription(){
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context stays null until onCreate runs, so the dialog and navigation helpers only work
        // after it.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposeSubscription();
    }
}
