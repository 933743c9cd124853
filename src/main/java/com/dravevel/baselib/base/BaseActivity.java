/*
 * Base for pages that sets up a view, a binding object and a ViewModel in a fixed order. onCreate
 * inflates getLayout, binds the view by reflection and takes the model from injectVm. It then runs
 * setViewModel, initView and initData, so each hook can use what the earlier steps set.
 */
package com.dravevel.baselib.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModel;

import java.lang.reflect.ParameterizedType;

/**
 * 页面基类：B 为布局的绑定类（静态 bind(View)），VM 为页面的 ViewModel
 */
public abstract class BaseActivity<B, VM extends ViewModel> extends AppCompatActivity {
    protected B mBinding;
    protected VM mModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        View root = getLayoutInflater().inflate(getLayout(), null);
        setContentView(root);
        mBinding = bind(root);
        mModel = injectVm();
        setViewModel();
        initView();
        initData();
    }

    @SuppressWarnings("unchecked")
    private B bind(View root) {
        try {
            // Reads B from the runtime class's direct generic superclass, so the subclass must
            // extend BaseActivity directly with a concrete binding class such as
            // ActivityLoginBinding; otherwise a cast throws.
            Class<?> bindingClass = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            return (B) bindingClass.getMethod("bind", View.class).invoke(null, root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onDestroy() {
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    protected abstract int getLayout();

    protected abstract VM injectVm();

    protected abstract void setViewModel();

    protected abstract void initView();

    protected abstract void initData();
}
