package com.zenlera.app.common.dataBinding.Base.Activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zenlera.app.common.dataBinding.Base.ViewModel.BaseVM;

/**
 * A screen whose layout is bound with data binding; subclasses name the layout and set up the rest.
 */
public abstract class BaseActivity extends Activity {
    protected ViewDataBinding baseBinding;
    protected BaseVM baseViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseBinding = DataBindingUtil.setContentView(this, setLayout());
        baseViewModel = initViewModel();
        initAll(savedInstanceState);
    }

    protected abstract void initAll(Bundle savedInstanceState);

    public abstract BaseVM initViewModel();

    public abstract int setLayout();

    public abstract String getTAG();
}
