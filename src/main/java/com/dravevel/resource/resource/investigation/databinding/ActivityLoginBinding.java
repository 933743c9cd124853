/*
 * Wraps the login layout's views and connects them to a LoginViewModel. bind only looks up the
 * account, password and verifyCode views. setVm then calls bindText for each view, and the
 * reset-password binding reuses bindText too.
 */
package com.dravevel.resource.resource.investigation.databinding;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.ObservableField;

import com.dravevel.resource.resource.investigation.R;
import com.dravevel.resource.resource.investigation.model.LoginViewModel;

/**
 * activity_login 的绑定类（按数据绑定编译器生成的形式手写）：vm 的字段与输入框双向绑定
 */
public class ActivityLoginBinding {
    private final View mRoot;
    public final EditText etAccount;
    public final EditText etPwd;
    public final TextView verifyCode;
    private LoginViewModel mVm;

    private ActivityLoginBinding(View root) {
        mRoot = root;
        etAccount = root.findViewById(R.id.et_account);
        etPwd = root.findViewById(R.id.et_pwd);
        verifyCode = root.findViewById(R.id.verifyCode);
    }

    public static ActivityLoginBinding bind(View root) {
        return new ActivityLoginBinding(root);
    }

    public View getRoot() {
        return mRoot;
    }

    public LoginViewModel getVm() {
        return mVm;
    }

    public void setVm(LoginViewModel vm) {
        mVm = vm;
        bindText(etAccount, vm.getAccount(), true);
        bindText(etPwd, vm.getPwd(), true);
        bindText(verifyCode, vm.getTime(), false);
    }

    /**
     * Copies the field into the view now and on every change; with twoWay, each edit is also
     * written back into the field. The TextUtils.equals check stops the loop: typing "ab" sets the
     * field to "ab", and the change callback finds the view already shows "ab" and skips setText.
     * Without the check, setText would fire the watcher again and reset the cursor.
     */
    static void bindText(final TextView view, final ObservableField<String> field, boolean twoWay) {
        view.setText(field.get());
        field.addOnPropertyChangedCallback(new ObservableField.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(ObservableField<?> sender, int propertyId) {
                if (!TextUtils.equals(field.get(), view.getText())) {
                    view.setText(field.get());
                }
            }
        });
        if (twoWay) {
            view.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after every edit, including edits made through setText.
                    field.set(s.toString());
                }
            });
        }
    }
}
