/*
 * Sends a POST request to the ADD_BACKLOG interface, turning an MXAddScheduleParams object into
 * form name-value pairs and reporting the outcome to the caller's WBViewCallBack. The builder is
 * filled with method, interface and params first. An ApiCallback is then bound to the caller's
 * callback, and only after that is a RequestExecutor created to run the request.
 */
package unnamed;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class BacklogRequester {


  public static void addBacklog(@NonNull MXAddScheduleParams params,WBViewCallBack callback) {
    RequestBuilder2 requestBuilder = new RequestBuilder2();
    requestBuilder.setHeaders(null);
    requestBuilder.setMethod(MXMethod.POST);
    requestBuilder.setInterface(MXInterface.ADD_BACKLOG);
    // Title is always added, even when null or empty. Every other field is added only when set, so
    // absent values are left out of the request rather than sent blank; a timestamp such as 1234
    // goes out as the string "1234".
    List<BasicNameValuePair> params2 =  new ArrayList<>();
    params2.add(new BasicNameValuePair("title", params.getTitle()));
    Long startAt = params.getStartAt();
    if (startAt != null) {
      params2.add(new BasicNameValuePair("startAt", String.valueOf(startAt)));
    }

    Long endAt = params.getEndAt();
    if (endAt != null) {
      params2.add(new BasicNameValuePair("endAt", String.valueOf(endAt)));
    }

    Long creatAt = params.getCreateAt();
    if (creatAt != null) {
      params2.add(new BasicNameValuePair("creatAt", String.valueOf(creatAt)));
    }

    Long remindTime = params.getRemindTime();
    if (remindTime != null) {
      params2.add(new BasicNameValuePair("remindTime", String.valueOf(remindTime)));
    }

    String remark = params.getRemark();
    if (!TextUtils.isEmpty(remark)) {
      params2.add(new BasicNameValuePair("remark", remark));
    }

    // A null Boolean leaves the field out; true is sent as "1" and false as "0".
    Boolean isPublic = params.getIsPublic();
    if (isPublic != null) {
      if (isPublic) {
        params2.add(new BasicNameValuePair("isPublic", "1"));
      } else {
        params2.add(new BasicNameValuePair("isPublic", "0"));
      }
    }

    String userId = params.getUserId();
    if (!TextUtils.isEmpty(userId)) {
      params2.add(new BasicNameValuePair("userId", userId));
    }

    String source = params.getSource();
    if (!TextUtils.isEmpty(source)) {
      params2.add(new BasicNameValuePair("source", source));
    }

    String taskDate = params.getTaskDate();
    if (!TextUtils.isEmpty(taskDate)) {
      params2.add(new BasicNameValuePair("taskDate", taskDate));
    }

    requestBuilder.setParams(params2);

    // Both outcomes are passed unchanged to mCallBack, which the setViewCallBack call below fills
    // in, so that binding must be in place before the request runs.
    ApiCallback callBack = new ApiCallback() {

      @Override
      public void failure(MXError mxError) {
        mCallBack.failure(mxError);
      }

      @Override
      public void success(Object object) {
        mCallBack.success(object);
      }

    };
    callBack.setViewCallBack(callback);

    new RequestExecutor(callBack).execute(requestBuilder);
  }
}
