/*
 * Turns a failed Retrofit response into an HSError. The error body is read as UTF-8. If the body
 * is missing or blank, or its JSON code equals UNKNOWN's code, the HTTP status code and message
 * are used; otherwise the body's own code and message are used. Gson failures map to their own
 * error codes, and any other throwable passes out of parse unchanged.
 */
package com.dortevik.hm2.core.net.error;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import kotlin.text.StringsKt;

import okio.BufferedSource;

import java.nio.charset.Charset;

import okhttp3.ResponseBody;

import retrofit2.Response;

import kotlin.jvm.internal.Intrinsics;

public final class ParseErrorResponse<T> {
    private final Charset charset = Charset.forName("UTF-8");
    private final Response<T> response;

    public ParseErrorResponse(Response<T> response) {
        Intrinsics.checkNotNullParameter(response, "response");
        this.response = response;
    }

    public final HSError parse() {
        String str = null;
        try {
            ResponseBody errorBody = this.response.errorBody();
            BufferedSource source;
            // A null body or a null source leaves str null; reading the string consumes the body's
            // source.
            if (!(errorBody == null || (source = errorBody.source()) == null)) {
                Charset charset = this.charset;
                Intrinsics.checkNotNullExpressionValue(charset, "charset");
                str = source.readString(charset);
            }
            // A body of only whitespace counts as empty, so a 500 with body "  " becomes the code
            // mapped from 500 plus the HTTP reason message.
            if (str == null || StringsKt.isBlank(str)) {
                return new HSError(ErrorCode.Companion.fromCode(this.response.code()), this.response.message());
            }
            try {
                ApiErrorModel apiErrorModel = new Gson().fromJson(str, ApiErrorModel.class);
                if (apiErrorModel.getCode() == ErrorCode.UNKNOWN.getCode()) {
                    return new HSError(ErrorCode.Companion.fromCode(this.response.code()), this.response.message());
                }
                ErrorCode.Companion companion = ErrorCode.Companion;
                int errorCode = apiErrorModel.getCode();
                String errorMessage = apiErrorModel.getMessage();
                return new HSError(companion.fromCode(errorCode), errorMessage);
            } catch (IllegalStateException ignored) {
                return new HSError(ErrorCode.ILLEGAL_STATE_EXCEPTION, this.response.message());
            } catch (JsonSyntaxException ignored) {
                return new HSError(ErrorCode.JSON_SYNTAX_EXCEPTION, this.response.message());
            }
        } catch (Throwable th) {
            // Passes the original throwable on, including a checked IOException from reading the
            // body, which parse does not declare.
            throw rethrow(th);
        }
    }

    // Rethrows any throwable, checked ones included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
