/*
 * Performs one RPC over HTTP and blocks until it ends. execute builds an HttpRequest from the
 * configured URL and this call's body, content type and gzip flag. It adds id, operationType and
 * gzip tags, a fresh uuid header and any headers from the config. It then hands the request to the
 * config's transport and waits on the returned Future. Response data is returned. A null response,
 * an interruption, a cancellation and any failure become an RpcException; HttpException codes 1 to
 * 9 are renumbered first.
 */
package unnamed;

import com.alipay.android.phone.mrpc.core.HttpException;
import com.alipay.android.phone.mrpc.core.RpcException;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * This class provides methods to do a RpcCall (in sync mode).
 */
public final class SyncRpcCall extends RpcCallBase {
    private RpcConfig rpcConfig;

    /**
     * Create a SyncRpcCall
     */
    public SyncRpcCall(RpcConfig rpcConfig, Method rpcMethod, int id,
                       String operationType, byte[] body, boolean isGzip) {
        // Every call is sent with the form-urlencoded content type.
        super(rpcMethod, id, operationType, body, "application/x-www-form-urlencoded", isGzip);
        this.rpcConfig = rpcConfig;
    }

    @Override
    public final Object execute() {
        String requestURL = this.rpcConfig.getUrl();

        HttpRequest request = new HttpRequest(requestURL);
        request.setBody(this.body);
        request.setContentType(this.contentType);
        request.setGzip(this.gzip);
        request.addTag("id", String.valueOf(this.id));
        request.addTag("operationType", this.operationType);
        // The tag records the config's gzip flag, while setGzip above uses this call's own flag.
        request.addTag("gzip", String.valueOf(this.rpcConfig.isGzip()));
        // A new random UUID is made on every execute, so each request carries a distinct value.
        request.addHeader(new BasicHeader("uuid", UUID.randomUUID().toString()));
        List<Header> headers = this.rpcConfig.getRpcParams().getHeaders();
        // A null or empty header list adds nothing beyond the uuid header.
        if ((headers != null) && (!headers.isEmpty())) {
            // add all the headers to the request
            Iterator<Header> iter = headers.iterator();
            while (iter.hasNext()) {
                request.addHeader(iter.next());
            }
        }

        Thread.currentThread().getId();
        request.toString();

        Future<?> respFuture = null;
        HttpResponseBase respBase;
        try {
            respFuture = this.rpcConfig.getTransport().execute(request);
            // get blocks the calling thread until the transport finishes, fails or is cancelled.
            respBase = (HttpResponseBase) respFuture.get();
            if (null != respBase) {
                return respBase.getResponseData();
            }
            // A null response is reported with code 9, the same code used for failures other than
            // HttpException.
            throw new RpcException(9,
                    "response is null");
        } catch (InterruptedException e) {
            // Interruption while waiting maps to code 13, the same as cancellation.
            throw new RpcException(13,
                    "", e);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();

            if (cause == null || !(cause instanceof HttpException)) {
                // The whole ExecutionException is kept as the cause, so the original error stays
                // reachable.
                throw new RpcException(9, "", e);
            }

            HttpException httpE = (HttpException) cause;
            int rpcErrorCode = httpE.getCode();

            // map the HTTP error code to the RPC error code; unknown codes pass through
            switch (rpcErrorCode) {
                // For example, HTTP error 3 becomes RPC code 4, 8 becomes 15, 9 becomes 16, and 12
                // stays 12.
                case 1:
                    rpcErrorCode = 2;
                    break;

                case 2:
                    rpcErrorCode = 3;
                    break;

                case 3:
                    rpcErrorCode = 4;
                    break;

                case 4:
                    rpcErrorCode = 5;
                    break;

                case 5:
                    rpcErrorCode = 6;
                    break;

                case 6:
                    rpcErrorCode = 7;
                    break;

                case 7:
                    rpcErrorCode = 8;
                    break;

                case 8:
                    rpcErrorCode = 15;
                    break;

                case 9:
                    rpcErrorCode = 16;
                    break;

                default:
                    break;
            }

            throw new RpcException(rpcErrorCode, httpE.getMsg());
        } catch (CancellationException e) {
            // A cancelled future also gives code 13, with the exception attached as the cause.
            throw new RpcException(13, "", e);
        }
    }

}
