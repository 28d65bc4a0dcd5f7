/*
 * Rewrites HTTP responses so API errors show up as response codes. It buffers the whole body and
 * reads a copy. A GET whose body is empty or the JSON empty string becomes a 500 with a localized
 * message, and non-2xx replies pass through. A 2xx body with errorCode and errorMessage takes that
 * code and message. A 2xx body with status and error, except from notification/send, is rewritten
 * into the errorCode and errorMessage shape. Retrofit then treats these codes as failed calls
 * whose error body parseResponseMessage can read.
 */
package com.dortevik.hm.core.managers.net.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dortevik.hm.R;
import com.dortevik.hm.core.managers.net.models.ApiErrorStatusModel;
import com.dortevik.hm.core.managers.net.models.BaseModel;
import com.dortevik.hm.utils.HMLog;

import okio.BufferedSource;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@Deprecated
public class ApiErrorInterceptor implements Interceptor {
    private final static String TAG = ApiErrorInterceptor.class.getSimpleName();
    /**
     * Bodies are decoded as UTF-8 whatever charset the response declares.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private Context context;


    public ApiErrorInterceptor(Context context) {
        this.context = context;
    }

    /**
     * Builds an error model with code "500" and the localized internal-server-error text, which
     * intercept serializes as the replacement body.
     */
    private BaseModel createEmptyResponseError() {
        HMLog.warn(TAG, "An empty response for GET method is found. Generating a 500 error...");
        String errorMessage = context.getString(R.string.error_internal_server_error);
        BaseModel mErrorModel = new BaseModel();
        mErrorModel.setErrorCode(String.valueOf(500));
        mErrorModel.setErrorMessage(errorMessage);
        return mErrorModel;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        BufferedSource source = response.body().source();
        source.request(Long.MAX_VALUE); // Buffer the entire body
        Charset charset = UTF8;
        // Reads a copy of the buffered bytes, so the original body stays unread and later stages
        // can still consume it.
        String body = source.getBuffer().clone().readString(charset);
        String urlPath = request.url().toString();

        Gson gson = new Gson();

        HMLog.debug(TAG, "intercept: body: " + body);

        // An empty response is received for GET requests when supposed to return a JSON.
        // Generate a 500 error JSON instead.
        if ("GET".equals(request.method()) && (TextUtils.isEmpty(body) || "\"\"".equals(body))) {
            HMLog.warn(TAG, "An EMPTY_STRING_RESPONSE response is found. Generating a 500 server error...");
            BaseModel mErrorModel = createEmptyResponseError();
            Response build = null;
            // The replacement always carries application/json and the error model's JSON, whatever
            // the original media type was.
            build = response.newBuilder()
                    .code(500)
                    .message(mErrorModel.getErrorMessage())
                    .body(ResponseBody.create(MediaType.get("application/json"), gson.toJson(mErrorModel)))
                    .build();
            return build;
        }

        // Runs after the empty-GET check, so an empty GET reply becomes 500 even if it arrived as
        // 204 or 404; every other non-2xx reply goes out unchanged.
        if (response.code() / 100 != 2) {
            return response;
        }

        Response build = response;

        MediaType contentType = response.body().contentType();
        // Plain substring tests on the raw text; for example, a 200 reply whose parsed errorCode
        // is "409" and errorMessage "busy" leaves as code 409 with message "busy" and the same
        // body.
        if (body.contains("errorCode") && body.contains("errorMessage")) {
            int code = -1;
            String message = null;
            ResponseBody resBody = null;
            try {
                BaseModel mErrorModel = gson.fromJson(body, BaseModel.class);
                // A non-numeric errorCode or a body that is no JSON leaves resBody null, so the
                // original response is returned.
                code = Integer.parseInt(mErrorModel.getErrorCode());
                message = mErrorModel.getErrorMessage();
                resBody = ResponseBody.create(contentType, body);
            } catch (NumberFormatException | JsonParseException e) {
                HMLog.debug(TAG, "Can't parse error model");
            }
            if (resBody != null && code != -1 && message != null) {
                HMLog.debug(TAG, "intercept: error from server");
                HMLog.debug(TAG, "errorCode " + code + ", errorMessage " + message);
                build = response.newBuilder()
                        .code(code)
                        .message(message)
                        .body(resBody)
                        .build();
            }
        } else if (body.contains("status") && body.contains("error") && !urlPath.endsWith("notification/send")) {
            // falls back to a 500 with a generic message when the status model can't be parsed
            int code = 500;
            String message = null;
            ApiErrorStatusModel mErrorModel = null;
            try {
                mErrorModel = gson.fromJson(body, ApiErrorStatusModel.class);
                int statusCode = mErrorModel.getCode();
                message = mErrorModel.getMessage();
                code = statusCode;
            } catch (NumberFormatException | JsonParseException e) {
                message = context.getString(R.string.error_internal_server_error);
            }
            // The status model is converted back into the errorCode/errorMessage shape that
            // parseResponseMessage reads; an unparsable body becomes a 500 with the generic message.
            BaseModel errorBody;
            // mErrorModel is non-null only when parsing succeeded; otherwise the fallback code and
            // message set above fill a fresh model.
            if (mErrorModel != null) {
                errorBody = BaseModel.fromApiErrorStatus(mErrorModel);
            } else {
                errorBody = new BaseModel();
                errorBody.setErrorCode(String.valueOf(code));
                errorBody.setErrorMessage(message);
            }
            ResponseBody resBody = ResponseBody.create(contentType, gson.toJson(errorBody));
            // resBody is always set here, so the rewrite depends on the other two checks; a parsed
            // model with a null message leaves the original 2xx response.
            if (resBody != null && code != -1 && message != null) {
                HMLog.debug(TAG, "intercept: error from server");
                HMLog.debug(TAG, "errorCode " + code + ", errorMessage " + message);
                build = response.newBuilder()
                        .code(code)
                        .message(message)
                        .body(resBody)
                        .build();
            }
        } else {
            // Bodies with neither marker pair, and status replies from notification/send, return
            // untouched.
            return response;
        }
        return build;
    }
}
