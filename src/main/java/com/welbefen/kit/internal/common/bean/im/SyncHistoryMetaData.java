/*
 * Carries sync metadata: an array of failed sequence numbers and two flags. The getter and setter
 * share the same array reference, so changes made through one show through the other.
 */
package com.welbefen.kit.internal.common.bean.im;

public class SyncHistoryMetaData {

  private int[] failed_seq;
  private boolean has_remained_data;
  private boolean reset_seq;


  public int[] getFailed_seq() {
    return failed_seq;
  }

  public boolean isHas_remained_data() {
    return has_remained_data;
  }

  public boolean isReset_seq() {
    return reset_seq;
  }

  public void setFailed_seq(int[] failed_seq) {
    this.failed_seq = failed_seq;
  }

  public void setHas_remained_data(boolean has_remained_data) {
    this.has_remained_data = has_remained_data;
  }

  public void setReset_seq(boolean reset_seq) {
    this.reset_seq = reset_seq;
  }
}
