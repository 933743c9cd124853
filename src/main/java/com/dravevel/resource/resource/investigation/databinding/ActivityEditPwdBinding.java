/*
 * Binds the reset-password layout's three input fields and its code button to an EditPwdViewModel.
 * bind looks the views up by id, and setVm wires them to the model's fields through
 * ActivityLoginBinding.bindText.
 */
package com.dravevel.resource.resource.investigation.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravevel.resource.resource.investigation.R;
import com.dravevel.resource.resource.investigation.model.EditPwdViewModel;

/**
 * activity_edit_pwd 的绑定类（按数据绑定编译器生成的形式手写）
 */
public class ActivityEditPwdBinding {
    private final View mRoot;
    public final EditText etPhone;
    public final EditText etCode;
    public final EditText etPwd;
    public final TextView verifyCode;
    private EditPwdViewModel mVm;

    private ActivityEditPwdBinding(View root) {
        mRoot = root;
        etPhone = root.findViewById(R.id.et_phone);
        etCode = root.findViewById(R.id.et_code);
        etPwd = root.findViewById(R.id.et_pwd);
        verifyCode = root.findViewById(R.id.verifyCode);
    }

    public static ActivityEditPwdBinding bind(View root) {
        return new ActivityEditPwdBinding(root);
    }

    public View getRoot() {
        return mRoot;
    }

    public EditPwdViewModel getVm() {
        return mVm;
    }

    /**
     * Phone, code and password sync both ways, while verifyCode only follows time one way and so
     * shows the countdown label; vm must be non-null.
     */
    public void setVm(EditPwdViewModel vm) {
        mVm = vm;
        ActivityLoginBinding.bindText(etPhone, vm.getAccount(), true);
        ActivityLoginBinding.bindText(etCode, vm.getCode(), true);
        ActivityLoginBinding.bindText(etPwd, vm.getPwd(), true);
        ActivityLoginBinding.bindText(verifyCode, vm.getTime(), false);
    }
}
