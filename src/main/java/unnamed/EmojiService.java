/*
 * Sends emoji and emoji-group requests to the server and turns the JSON replies into emoji beans
 * for the view layer. Each public method builds a RequestBuilder2 with an HTTP method and an
 * MXInterface endpoint, plus name-value parameters where needed. It then wraps the caller's
 * WBViewCallBack in an anonymous ApiCallback and hands both to a new RequestExecutor. Most success
 * handlers read a fastjson JSONObject: a "data" or "exps" key yields beans through EmojiParser,
 * while an "errors" key becomes an MXError carrying its status code and message. Delete, order and
 * sort ignore the reply body and report success with a null result, while saveEmoji also stores
 * the emoji and its group in ChatDatabase and passes the group to EmojiManager before answering.
 */
package unnamed;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.bean.EmojiGroup;
import com.welbefen.kit.api.bean.EmojiProduction;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.WrappedEmoji;
import com.welbefen.kit.emoji.EmojiManager;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EmojiService
{
  public static final int TYPE_ONE = 1;
  public static final int TYPE_TWO = 2;
  public static final int TYPE_THREE = 3;

  /**
   * Fetches one emoji production; both type and uuid go into the endpoint path through
   * insertParam, and no parameter list is set.
   */
  public void getEmojiProductionDetail(int type, String uuid, WBViewCallBack callBack)
  {
    RequestBuilder2 builder = new RequestBuilder2();
    builder.setMethod(MXMethod.GET);
    builder.setInterface(MXInterface.EMOJI_PRODUCTION_DETAIL.insertParam(type, uuid));
    ApiCallback wbApiCallback = new ApiCallback()
    {
      public void success(Object obj)
      {
        MXLog.log("emoji", "[WBEmojiService] [getEmojiProductionDetail] success obj:{}", new Object[] { obj });
        // A null or non-JSONObject reply is handed on unchanged as a success here, whereas the
        // other reading handlers report such replies as a failure.
        if ((obj != null) && ((obj instanceof JSONObject)))
        {
          WrappedEmoji emojiDetaiWrapInfo = new WrappedEmoji();
          // The reply nests "data" twice: the outer "data" object maps to EmojiProduction, and its
          // own inner "data" object is what EmojiParser reads for the emoji list.
          JSONObject jsonObj = ((JSONObject)obj).getJSONObject("data");
          emojiDetaiWrapInfo.mProduction = JSON.toJavaObject(jsonObj, EmojiProduction.class);
          emojiDetaiWrapInfo.mGroup = emojiDetaiWrapInfo.mProduction.getData();

          JSONObject data = jsonObj.getJSONObject("data");

          EmojiParser parser = new EmojiParser();
          emojiDetaiWrapInfo.mEmojiList = parser.parseEmojiList(data);
          this.mCallBack.success(emojiDetaiWrapInfo);
        }
        else
        {
          this.mCallBack.success(obj);
        }
      }

      public void failure(MXError errorInfo)
      {
        this.mCallBack.failure(errorInfo);
      }
    };
    // The callback is attached before execute, so the handler already holds the caller's callback
    // when the executor delivers a result.
    wbApiCallback.setViewCallBack(callBack);
    new RequestExecutor(wbApiCallback).execute(builder);
  }

  /**
   * Lists the emoji groups with a GET that sends no headers, no body and an empty parameter list.
   */
  public void getEmojiGroupList(WBViewCallBack callBack)
  {
    RequestBuilder2 builder = new RequestBuilder2();
    builder.setHeaders(null);
    builder.setBody(null);
    ArrayList<NameValuePair> params = new ArrayList();
    builder.setMethod(MXMethod.GET);
    builder.setInterface(MXInterface.EMOJI_GROUP_LIST);
    builder.setParams(params);

    ApiCallback wbApiCallback = new ApiCallback()
    {
      public void success(Object obj)
      {
        // Takes one of three paths: an "exps" array becomes the group list via parseGroups; an
        // "errors" object becomes an MXError; any other shape fails with a bare MXError. For
        // example, {"errors":{"status_code":401,"message":"denied"}} fails with code 401 and
        // message "denied". A missing status_code reads as 0 through getIntValue.
        if ((obj != null) && ((obj instanceof JSONObject)))
        {
          JSONObject groupJConObj = (JSONObject)obj;
          // "exps" is checked first, so a reply carrying both "exps" and "errors" is treated as a
          // success.
          if (groupJConObj.containsKey("exps")) {
            JSONArray groupJConArr = groupJConObj.getJSONArray("exps");
            EmojiParser parser = new EmojiParser();

            List groups = parser.parseGroups(groupJConArr);

            this.mCallBack.success(groups);
          } else if (groupJConObj.containsKey("errors")) {
            groupJConObj = groupJConObj.getJSONObject("errors");

            MXError error = new MXError();
            error.setErrorCode(groupJConObj.getIntValue("status_code"));
            error.setMessage(groupJConObj.getString("message"));

            this.mCallBack.failure(error);
          } else {
            this.mCallBack.failure(new MXError());
          }
        } else {
          this.mCallBack.failure(new MXError());
        }
      }

      public void failure(MXError errorInfo) {
        this.mCallBack.failure(errorInfo);
      }
    };
    wbApiCallback.setViewCallBack(callBack);
    new RequestExecutor(wbApiCallback).execute(builder);
  }

  /**
   * Sends a DELETE whose single "uuids" parameter holds the given string as is; any reply body is
   * dropped and the caller gets success(null).
   */
  public void deleteEmoji(String emojiUUID, WBViewCallBack callBack)
  {
    RequestBuilder2 builder = new RequestBuilder2();
    builder.setHeaders(null);
    builder.setBody(null);
    List params = new ArrayList();
    params.add(new BasicNameValuePair("uuids", emojiUUID));
    builder.setMethod(MXMethod.DELETE);
    builder.setInterface(MXInterface.EMOJI_DELETE);
    builder.setParams(params);

    ApiCallback wbApiCallback = new ApiCallback()
    {
      public void success(Object obj)
      {
        this.mCallBack.success(null);
      }

      public void failure(MXError errorInfo)
      {
        this.mCallBack.failure(errorInfo);
      }
    };
    wbApiCallback.setViewCallBack(callBack);
    new RequestExecutor(wbApiCallback).execute(builder);
  }

  /**
   * Registers an uploaded file as an emoji with a POST; bound is sent as the text "true" or
   * "false" through String.valueOf.
   */
  public void uploadEmoji(String fileUUID, boolean bound, WBViewCallBack callBack)
  {
    RequestBuilder2 builder = new RequestBuilder2();
    builder.setHeaders(null);
    builder.setBody(null);
    List params = new ArrayList();
    params.add(new BasicNameValuePair("fid", fileUUID));
    params.add(new BasicNameValuePair("bound", String.valueOf(bound)));
    builder.setMethod(MXMethod.POST);
    builder.setInterface(MXInterface.EMOJI_UPLOAD);
    builder.setParams(params);

    ApiCallback wbApiCallback = new ApiCallback()
    {
      public void success(Object obj) {
        if ((obj != null) && ((obj instanceof JSONObject)))
        {
          JSONObject uploadJConObj = (JSONObject)obj;
          // The "data" object holds both the owning group, under "pack", and the emoji fields
          // themselves, which is why parseEmoji is given the whole "data" object.
          if (uploadJConObj.containsKey("data")) {
            uploadJConObj = uploadJConObj.getJSONObject("data");

            WrappedEmoji emojiWrapInfo = new WrappedEmoji();
            emojiWrapInfo.mGroup = uploadJConObj.getObject("pack", EmojiGroup.class);

            EmojiParser parser = new EmojiParser();

            emojiWrapInfo.mEmoji = parser.parseEmoji(uploadJConObj);

            this.mCallBack.success(emojiWrapInfo);
          } else if (uploadJConObj.containsKey("errors")) {
            uploadJConObj = uploadJConObj.getJSONObject("errors");

            MXError error = new MXError();
            error.setErrorCode(uploadJConObj.getIntValue("status_code"));
            error.setMessage(uploadJConObj.getString("message"));

            this.mCallBack.failure(error);
          } else {
            this.mCallBack.failure(new MXError());
          }
        } else {
          this.mCallBack.failure(new MXError());
        }
      }

      public void failure(MXError errorInfo) {
        this.mCallBack.failure(errorInfo);
      }
    };
    wbApiCallback.setViewCallBack(callBack);
    new RequestExecutor(wbApiCallback).execute(builder);
  }

  /**
   * Fetches a single emoji, with its uuid placed in the endpoint path; the reply is read the same
   * way as in uploadEmoji.
   */
  public void getEmojiDetail(String emojiUUID, WBViewCallBack callBack)
  {
    RequestBuilder2 builder = new RequestBuilder2();
    builder.setHeaders(null);
    builder.setBody(null);
    List params = new ArrayList();
    builder.setMethod(MXMethod.GET);
    builder.setInterface(MXInterface.EMOJI_GET_DETAIL.insertParam(emojiUUID));
    builder.setParams(params);

    ApiCallback wbApiCallback = new ApiCallback() {
      public void success(Object obj) {
        if ((obj != null) && ((obj instanceof JSONObject)))
        {
          JSONObject emojiJConObj = (JSONObject)obj;
          if (emojiJConObj.containsKey("data")) {
            emojiJConObj = emojiJConObj.getJSONObject("data");

            WrappedEmoji emojiWrapInfo = new  WrappedEmoji();
            emojiWrapInfo.mGroup = emojiJConObj.getObject("pack", EmojiGroup.class);

            EmojiParser parser = new EmojiParser();

            emojiWrapInfo.mEmoji = parser.parseEmoji(emojiJConObj);

            this.mCallBack.success(emojiWrapInfo);
          } else if (emojiJConObj.containsKey("errors")) {
            emojiJConObj = emojiJConObj.getJSONObject("errors");

            MXError error = new MXError();
            error.setErrorCode(emojiJConObj.getIntValue("status_code"));
            error.setMessage(emojiJConObj.getString("message"));

            this.mCallBack.failure(error);
          } else {
            this.mCallBack.failure(new MXError());
          }
        } else {
          this.mCallBack.failure(new MXError());
        }
      }

      public void failure(MXError errorInfo) {
        this.mCallBack.failure(errorInfo);
      }
    };
    wbApiCallback.setViewCallBack(callBack);
    new RequestExecutor(wbApiCallback).execute(builder);
  }

  /**
   * Fetches one group and its emojis, with the group uuid placed in the endpoint path.
   */
  public void getEmojiGroupDetail(String groupUUID, WBViewCallBack callBack)
  {
    RequestBuilder2 builder = new RequestBuilder2();
    builder.setHeaders(null);
    builder.setBody(null);
    ArrayList params = new ArrayList();
    builder.setMethod(MXMethod.GET);
    builder.setInterface(MXInterface.EMOJI_GROUP_GET_DETAIL.insertParam(groupUUID));
    builder.setParams(params);

    ApiCallback wbApiCallback = new ApiCallback()
    {
      public void success(Object obj)
      {
        // No separate null check is needed because instanceof is false for null, so a null reply
        // also falls through to the final failure.
        if ((obj instanceof JSONObject)) {
          JSONObject groupJConObj = (JSONObject)obj;
          if (groupJConObj.containsKey("data")) {
            WrappedEmoji groupDetaiWrapInfo = new WrappedEmoji();
            groupJConObj = groupJConObj.getJSONObject("data");
            // The same "data" object is read twice: once as the EmojiGroup bean and once by
            // parseEmojiList for the emojis it holds.
            groupDetaiWrapInfo.mGroup = JSON.toJavaObject(groupJConObj, EmojiGroup.class);

            EmojiParser parser = new EmojiParser();

            groupDetaiWrapInfo.mEmojiList = parser.parseEmojiList(groupJConObj);

            this.mCallBack.success(groupDetaiWrapInfo);
          } else if (groupJConObj.containsKey("errors")) {
            groupJConObj = groupJConObj.getJSONObject("errors");

            MXError error = new MXError();
            error.setErrorCode(groupJConObj.getIntValue("status_code"));
            error.setMessage(groupJConObj.getString("message"));

            this.mCallBack.failure(error);
          } else {
            this.mCallBack.failure(new MXError());
          }
        } else {
          this.mCallBack.failure(new MXError());
        }
      }

      public void failure(MXError errorInfo) {
        this.mCallBack.failure(errorInfo);
      }
    };
    wbApiCallback.setViewCallBack(callBack);
    new RequestExecutor(wbApiCallback).execute(builder);
  }

  /**
   * Sends a POST with the group uuid in the endpoint path and an empty parameter list; the caller
   * gets success(null) and no reply content.
   */
  public void orderEmojiGroup(String groupUUID, WBViewCallBack callBack)
  {
    RequestBuilder2 builder = new RequestBuilder2();
    builder.setHeaders(null);
    builder.setBody(null);
    ArrayList params = new ArrayList();
    builder.setMethod(MXMethod.POST);
    builder.setInterface(MXInterface.EMOJI_GROUP_ORGER.insertParam(groupUUID));
    builder.setParams(params);

    ApiCallback wbApiCallback = new ApiCallback()
    {
      public void success(Object obj) {
        this.mCallBack.success(null);
      }

      public void failure(MXError errorInfo) {
        this.mCallBack.failure(errorInfo);
      }
    };
    wbApiCallback.setViewCallBack(callBack);
    new RequestExecutor(wbApiCallback).execute(builder);
  }

  /**
   * Saves an emoji by uuid with a POST; unlike the other methods, headers and body are left as the
   * builder set them rather than set to null.
   */
  public void saveEmoji(String emojiUUID, WBViewCallBack callBack)
  {
    RequestBuilder2 builder = new RequestBuilder2();
    List params = new ArrayList();
    params.add(new BasicNameValuePair("uuid", emojiUUID));
    builder.setMethod(MXMethod.POST);
    builder.setInterface(MXInterface.EMOJI_SAVE);
    builder.setParams(params);

    ApiCallback wbApiCallback = new ApiCallback()
    {
      public void success(Object obj) {
        if ((obj instanceof JSONObject)) {
          JSONObject responseObj = (JSONObject)obj;
          // The "data" object maps straight to an Emoji bean, and its nested "pack" object maps to
          // the group the emoji belongs to.
          JSONObject emojiDetailObj = responseObj.getJSONObject("data");

          WrappedEmoji emojiWrapInfo = new WrappedEmoji();
          emojiWrapInfo.mEmoji = JSON.toJavaObject(emojiDetailObj, Emoji.class);
          emojiWrapInfo.mGroup = emojiDetailObj.getObject("pack", EmojiGroup.class);
          // The group's uuid is copied onto the emoji before storing, so the stored emoji row
          // points at its pack.
          emojiWrapInfo.mEmoji.setPackUuid(emojiWrapInfo.mGroup.getUuid());

          // Both writes are keyed by the current account id, and the emoji is inserted before its
          // group is updated.
          ChatDatabase.getInstance(this.mContext).insertEmoji(emojiWrapInfo.mEmoji, AccountManager.getAccountId());

          ChatDatabase.getInstance(this.mContext).updateEmojiGroup2(emojiWrapInfo.mGroup, AccountManager.getAccountId());

          // The group is passed to EmojiManager only after both database writes, and the caller
          // hears success last.
          EmojiManager.updateGroup(emojiWrapInfo.mGroup, true);
          this.mCallBack.success(emojiWrapInfo);
        } else {
          // A non-JSONObject reply goes through this handler's own failure method, so it is logged
          // the same way as server errors before reaching the caller.
          failure(new MXError());
        }
      }

      public void failure(MXError errorInfo) {
        // Logs the error message and code before forwarding the MXError unchanged to the caller.
        MXLog.log("emoji", "[WBEmojiService] [saveEmoji] errorMsg:{} and errorCode:{}", new Object[] { errorInfo.getMessage(), Integer.valueOf(errorInfo.getErrorCode()) });
        this.mCallBack.failure(errorInfo);
      }
    };
    wbApiCallback.setViewCallBack(callBack);
    new RequestExecutor(wbApiCallback).execute(builder);
  }

  /**
   * Sends a PUT whose "uuids" parameter holds the given string as is; the reply body is dropped
   * and the caller gets success(null).
   */
  public void sortEmoji(String emojiUUID, WBViewCallBack callBack)
  {
    RequestBuilder2 builder = new RequestBuilder2();
    builder.setHeaders(null);
    builder.setBody(null);
    List params = new ArrayList();
    params.add(new BasicNameValuePair("uuids", emojiUUID));
    builder.setMethod(MXMethod.PUT);
    builder.setInterface(MXInterface.EMOJI_SORT);
    builder.setParams(params);

    ApiCallback wbApiCallback = new ApiCallback()
    {
      public void success(Object obj) {
        this.mCallBack.success(null);
      }

      public void failure(MXError errorInfo) {
        this.mCallBack.failure(errorInfo);
      }
    };
    wbApiCallback.setViewCallBack(callBack);
    new RequestExecutor(wbApiCallback).execute(builder);
  }

  /**
   * Marker annotation with no members; SOURCE retention means it is not kept in compiled class
   * files.
   */
  @Retention(RetentionPolicy.SOURCE)
  public static @interface EmojiMarker {
  }
}
