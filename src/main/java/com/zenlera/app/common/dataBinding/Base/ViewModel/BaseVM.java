package com.zenlera.app.common.dataBinding.Base.ViewModel;

/**
 * The view model a screen may keep.
 */
public class BaseVM {
}
