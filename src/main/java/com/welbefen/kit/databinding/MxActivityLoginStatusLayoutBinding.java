/*
 * Gives typed, final access to ten views of the mx_activity_login_status_layout resource, among
 * them a NestedScrollView, a RecyclerView, two ProgressBars and the kit's MXThemeSwitch. A caller
 * either inflates the resource through one of the inflate overloads or wraps an existing view with
 * bind. Overloads lacking a component delegate to the ones that take it, passing DataBindingUtil's
 * default component, and the ones taking it are marked deprecated. The constructor only stores the
 * views after ViewDataBinding has recorded the root.
 */
package com.welbefen.kit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;

public abstract class MxActivityLoginStatusLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivMxActivityPcLoginStatusNoticeIcon;

  @NonNull
  public final NestedScrollView nsMxActivityDeviceLoginStatusScroll;

  @NonNull
  public final ProgressBar pbMxActivityPcLoginStatusLoading;

  @NonNull
  public final ProgressBar pbMxActivityPcLoginStatusNoticeLoading;

  @NonNull
  public final RelativeLayout rlMxActivityNotifyLayout;

  @NonNull
  public final RecyclerView rvMxActivityLoginStatusList;

  /**
   * Typed as RelativeLayout; the layout must declare this id on a RelativeLayout or the subclass's
   * cast fails.
   */
  @NonNull
  public final RelativeLayout rvMxActivityPcLoginStatusTitle;

  @NonNull
  public final MXThemeSwitch swMxActivityPcLoginStatusNoticeSwitch;

  @NonNull
  public final RelativeLayout swMxActivityPcLoginStatusNoticeSwitchLayout;

  /**
   * Typed as LinearLayout, so the view under this id must be a LinearLayout or one of its
   * subclasses.
   */
  @NonNull
  public final LinearLayout tvMxActivityPcLoginStatusClose;

  /**
   * Arguments follow the field order declared here, not the slot order of the layout, so the
   * subclass must match each view to its parameter by type and position.
   */
  protected MxActivityLoginStatusLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView ivMxActivityPcLoginStatusNoticeIcon,
      NestedScrollView nsMxActivityDeviceLoginStatusScroll, ProgressBar pbMxActivityPcLoginStatusLoading,
      ProgressBar pbMxActivityPcLoginStatusNoticeLoading, RelativeLayout rlMxActivityNotifyLayout,
      RecyclerView rvMxActivityLoginStatusList, RelativeLayout rvMxActivityPcLoginStatusTitle,
      MXThemeSwitch swMxActivityPcLoginStatusNoticeSwitch,
      RelativeLayout swMxActivityPcLoginStatusNoticeSwitchLayout,
      LinearLayout tvMxActivityPcLoginStatusClose) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivMxActivityPcLoginStatusNoticeIcon = ivMxActivityPcLoginStatusNoticeIcon;
    this.nsMxActivityDeviceLoginStatusScroll = nsMxActivityDeviceLoginStatusScroll;
    this.pbMxActivityPcLoginStatusLoading = pbMxActivityPcLoginStatusLoading;
    this.pbMxActivityPcLoginStatusNoticeLoading = pbMxActivityPcLoginStatusNoticeLoading;
    this.rlMxActivityNotifyLayout = rlMxActivityNotifyLayout;
    this.rvMxActivityLoginStatusList = rvMxActivityLoginStatusList;
    this.rvMxActivityPcLoginStatusTitle = rvMxActivityPcLoginStatusTitle;
    this.swMxActivityPcLoginStatusNoticeSwitch = swMxActivityPcLoginStatusNoticeSwitch;
    this.swMxActivityPcLoginStatusNoticeSwitchLayout = swMxActivityPcLoginStatusNoticeSwitchLayout;
    this.tvMxActivityPcLoginStatusClose = tvMxActivityPcLoginStatusClose;
  }

  /**
   * Uses the default component, which is null unless the app set one through DataBindingUtil.
   */
  public static MxActivityLoginStatusLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MxActivityLoginStatusLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (MxActivityLoginStatusLayoutBinding)bind(component, view, R.layout.mx_activity_login_status_layout);
  }

  @NonNull
  public static MxActivityLoginStatusLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root may be null; then attachToRoot has no effect and the view gets no parent layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MxActivityLoginStatusLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MxActivityLoginStatusLayoutBinding>inflateInternal(inflater, R.layout.mx_activity_login_status_layout, root, attachToRoot, component);
  }

  @NonNull
  public static MxActivityLoginStatusLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MxActivityLoginStatusLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument overload with a null parent and attachToRoot false.
    return ViewDataBinding.<MxActivityLoginStatusLayoutBinding>inflateInternal(inflater, R.layout.mx_activity_login_status_layout, null, false, component);
  }
}
