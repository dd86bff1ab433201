package unnamed;

import android.content.Context;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.message.BasicNameValuePair;

public class ConversationApi {

    // 修改会话名称
    public void renameConversation(String name, int conversationId, WBViewCallBack callBack) {

        RequestBuilder2 builder = new RequestBuilder2();
        builder.setHeaders(null);
        builder.setBody(null);
        builder.setMethod(MXMethod.PUT);
        List parameterList = new ArrayList<>();
        parameterList.add(new BasicNameValuePair("only_admin_change_name", name));//是否只允许管理员修改群名称
        builder.setParams(parameterList);
        builder.setUrl(MXInterface.CONVERSATION_NAME_MODIFY.insertParam(conversationId));

        ApiCallback back = new ApiCallback() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object json) {
                mCallBack.success(json);
            }
        };

        // The view callback is attached before execute, so the forwarding methods above have a
        // target when the response arrives.
        back.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(back);
        executor.execute(builder);
    }

    // 添加vip用户
    public void addVipUsers(int conversationId, String userIds, WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setBody(null);
        List params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_ids", userIds));
        builder.setParams(params);
        builder.setUrl(MXInterface.CONVERSATION_ADD_VIP.insertParam(conversationId));
        ApiCallback back = new ApiCallback() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object json) {
                mCallBack.success(json);

            }
        };
        back.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(back);
        executor.execute(builder);
    }

    //卡片插件交互
    public void interactCardPlugin(String json, WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setUrl(MXInterface.CARD_PLUGIN_INTERACT_POST);
        builder.setHeaders(null);
        builder.setBody(null);
        // The JSON string is sent unchanged as the request body. This request sets no form
        // parameters.
        builder.setRawBody(json);
        builder.setContentType("application/json");

        ApiCallback back = new ApiCallback() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object json) {
                mCallBack.success(json);
            }
        };
        back.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(back);
        executor.execute(builder);
    }

    public void uploadYozoFile(int conversationId, String fileSourceType, String fileSign, WBViewCallBack viewCallBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setBody(null);
        builder.setUrl(MXInterface.UPLOAD_YOZO_FILE_BY_CONVERSATION);
        List parameter1s = new ArrayList<>();
        // The id goes as a decimal string, for example 42 becomes "42".
        parameter1s.add(new BasicNameValuePair("conversationId", String.valueOf(conversationId)));//会话或群 ID
        parameter1s.add(new BasicNameValuePair("fileSourceType", fileSourceType));//文件来源类型
        parameter1s.add(new BasicNameValuePair("fileSign", fileSign));//文件签名
        builder.setParams(parameter1s);
        ApiCallback back = new ApiCallback() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object json) {
                mCallBack.success(json);
            }
        };
        back.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(back);
        executor.execute(builder);
    }

    public uj3<Object> getConversationMembers(
            Context context,
            int conversationId,
            int timeOutSecond
    ) {
        String reqPath = "/api/v1/conversations/" + conversationId;

        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setHeaders(null);
        requestBuilder.setBody(null);
        requestBuilder.setMethod(MXMethod.GET);
        // The value is a count of seconds, as the parameter name says.
        requestBuilder.setTimeout(timeOutSecond);
        List params = new ArrayList<>();
        // Sends the literal string "true".
        params.add(new BasicNameValuePair("user_ids_only", String.valueOf(true)));
        requestBuilder.setParams(params);
        // Uses a path relative to the server rather than a full URL, for example
        // "/api/v1/conversations/42".
        requestBuilder.setPath(reqPath);

        // The request runs inside the emitter body; executeRequest reports the members result
        // through the emitter.
        return uj3.A(emitter -> executeRequest(
                        context,
                        requestBuilder,
                        conversationId,
                        emitter
                )
        )
                .Z0(zc3.c())
                .E0(h6.c());
    }

    public void storeFileToCloud(String fileId, String folderId, WBViewCallBack viewCallBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setBody(null);
        List params = new ArrayList<>();
        params.add(new BasicNameValuePair("fileId", fileId));//fileId存储到云盘的文件id
        // folderId is sent under the key parentId.
        params.add(new BasicNameValuePair("parentId", folderId));//parentId存储到云盘的用户文件夹id
        builder.setParams(params);
        builder.setUrl(MXInterface.STORE_FILE_TO_CLOUD_STORAGE);

        ApiCallback back = new ApiCallback() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }
        };
        back.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(back);
        executor.execute(builder);

    }

    // Waits for both the conversation and the second result before reporting once to the callback
    private static final class CompletionJoiner {

        private final WBViewCallBack callBack;
        private final Context appContext;
        private final int conversationId;
        private final AtomicBoolean finished = new AtomicBoolean(false);

        private volatile boolean conversationReady;
        private volatile boolean resultReady;
        private volatile boolean skipped;
        private volatile Conversation conversation;
        private volatile MXError conversationError;
        private volatile Object result;
        private volatile MXError resultError;

        CompletionJoiner(WBViewCallBack callBack, Context appContext, int conversationId) {
            this.callBack = callBack;
            // Keeps the application context rather than the caller's context. A null context stays
            // null.
            this.appContext = appContext != null ? appContext.getApplicationContext() : null;
            this.conversationId = conversationId;
        }

        private void tryFinish() {
            if (!resultReady || !conversationReady) {
                return;
            }
            // Both setters may run tryFinish once both flags are set, and a setter may be called
            // again. The compare-and-set lets only the first such call report; later calls return
            // here.
            if (!finished.compareAndSet(false, true)) {
                return;
            }
            // A conversation error wins over everything else, including a skip or an error from
            // the second result.
            if (conversationError != null) {
                callBack.failure(conversationError);
                return;
            }
            if (skipped) {
                callBack.success(null);
                return;
            }

            // A single read of the volatile field, so the value checked for null is the same one
            // reported. With no error and no skip, a null conversation is still reported as
            // success(null).
            Conversation conv = conversation;
            if (conv != null) {
                handleUserSettingsResult(appContext, conv, conversationId, result, resultError);
            }
            callBack.success(conv);
        }

        /**
         * Synchronized with setResult, so the two sides cannot interleave their field writes and
         * checks.
         */
        synchronized void setConversation(Conversation conv, MXError error, boolean skip) {
            conversation = conv;
            conversationError = error;
            skipped = skip;
            // The ready flag is set after the values, so tryFinish never sees a ready flag with
            // stale values.
            conversationReady = true;
            tryFinish();
        }

        synchronized void setResult(Object value, MXError error) {
            result = value;
            resultError = error;
            resultReady = true;
            tryFinish();
        }
    }
}
