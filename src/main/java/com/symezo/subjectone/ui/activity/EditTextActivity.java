/*
 * Lets the user edit a name from the launching Intent and save it through UserApi from the title
 * bar's right button. initData sets the layout, initWidget finds the views in it, initListener
 * prefills the field from the Intent extras, and initView wires the save click. An unchanged name
 * closes the screen without a request. A changed name is sent with the union id, and a success
 * code posts the new name on the EventBus.
 */
package com.symezo.subjectone.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.symezo.subjectone.R;
import com.symezo.subjectone.api.callback.ResultCallback;
import com.symezo.subjectone.api.request.UserApi;
import com.symezo.subjectone.dto.CommonResult;
import com.symezo.subjectone.event.EventBus;
import com.symezo.subjectone.event.EventMessage;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.common.CommonToast;
import com.symezo.subjectone.ui.widget.titlebar.CommonTitleBar;

public class EditTextActivity extends BaseActivity {
    private CommonTitleBar titleBar;
    private EditText nameEditText;
    /**
     * Both come from Intent extras and stay null if those are absent; originalName is the baseline
     * for spotting an unchanged name.
     */
    private String unionId, originalName;

    @Override
    protected void initWidget() {
        // findViewById only finds these views once the layout from initData is set on the
        // activity.
        titleBar = findViewById(R.id.common_titlebar);
        nameEditText = findViewById(R.id.et_name);
    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_edit_text);
    }

    @Override
    protected void initListener() {
        if (getIntent() != null) {
            originalName = getIntent().getStringExtra("user_name");
            unionId = getIntent().getStringExtra("union_id");
        }
        nameEditText.setText(originalName);
        // Puts the cursor after the prefilled name so typing appends to it.
        nameEditText.setSelection(nameEditText.getEditableText().length());
    }

    @Override
    protected void initView() {
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nameEditText.getEditableText() == null
                        || TextUtils.isEmpty(nameEditText.getEditableText().toString())) {
                    CommonToast.getInstance().showToast(context, "请输入昵称~");
                } else {
                    final String userName = nameEditText.getEditableText().toString();
                    // An unchanged name skips the request but still shows the success toast; with
                    // a null originalName, equals is false and the request is sent.
                    if (userName.equals(originalName)) {
                        finishWithAnimation();
                        CommonToast.getInstance().showToast(context, "修改成功~");
                    } else {
                        // The dialog shown here is dismissed in both onNext and onError, so either
                        // outcome of the request closes it.
                        showUpdatingDialog();
                        UserApi.updateUserName(userName, unionId, new ResultCallback<CommonResult<Object>>() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onNext(CommonResult<Object> result) {
                                if (updateDialog != null) {
                                    updateDialog.dismiss();
                                }
                                // Only code 0 counts as success; a null result or any other code
                                // keeps the screen open with a retry toast.
                                if (result != null && result.getCode() == 0) {
                                    // 1011: user name updated event
                                    EventBus.getInstance().post(EventMessage.create(1011, userName));
                                    finishWithAnimation();
                                } else {
                                    CommonToast.getInstance().showToast(context, "更新失败，请重试~");
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (updateDialog != null) {
                                    updateDialog.dismiss();
                                }
                                CommonToast.getInstance().showToast(context, "更新失败，请重试~");
                            }
                        });
                    }
                }
            }
        });
    }
}
