/*
 * Pairs two LinkOpenDeviceType entries, one for mobile and one for desktop. Plain getters and
 * setters read and replace them, and either is null until set.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

public class LinkOpenDevicesParams implements Serializable {

  private LinkOpenDeviceType mobile;
  private LinkOpenDeviceType desktop;


  public LinkOpenDeviceType getDesktop() {
    return desktop;
  }

  public LinkOpenDeviceType getMobile() {
    return mobile;
  }

  public void setDesktop(LinkOpenDeviceType desktop) {
    this.desktop = desktop;
  }

  public void setMobile(LinkOpenDeviceType mobile) {
    this.mobile = mobile;
  }

}
