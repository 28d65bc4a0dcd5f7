/*
 * Closed result type for an operation. The private constructor means only the nested Loading,
 * Success and Failure classes can extend it, so a caller can branch over exactly these three
 * cases. Success carries a non-null value and Failure a non-null HSError, and both compare by that
 * payload.
 */
package com.dortevik.hm.utils;

import kotlin.jvm.internal.Intrinsics;

public abstract class HSResponse<T> {

    private HSResponse() {
    }

    public static final class Loading extends HSResponse {

        /**
         * Loading has no state, so this one shared instance stands for every loading result. It
         * extends the raw type so it can be used as an HSResponse of any T.
         */
        public static final HSResponse.Loading INSTANCE = new HSResponse.Loading();

        private Loading() {
            super();
        }
    }

    public static final class Success<T> extends HSResponse<T> {
        private final T value;

        public Success(T value) {
            super();
            Intrinsics.checkParameterIsNotNull(value, "value");
            this.value = value;
        }

        public T getValue() {
            return this.value;
        }

        public boolean equals(Object obj) {
            return this == obj || obj instanceof HSResponse.Success && Intrinsics.areEqual(this.value, ((HSResponse.Success)obj).value);
        }

        public int hashCode() {
            T value = this.value;
            return value != null ? value.hashCode() : 0;
        }

        public java.lang.String toString() {
            return "Success(value=" + this.value + ")";
        }
    }

    public static final class Failure<T> extends HSResponse<T> {
        private final HSError error;

        public Failure(HSError error) {
            super();
            Intrinsics.checkParameterIsNotNull(error, "error");
            this.error = error;
        }

        public HSError getError() {
            return this.error;
        }

        public boolean equals(Object obj) {
            // Two failures are equal when their errors are equal, which for HSError means the same
            // code and message.
            return this == obj || obj instanceof HSResponse.Failure && Intrinsics.areEqual(this.error, ((HSResponse.Failure)obj).error);
        }

        public int hashCode() {
            HSError error = this.error;
            return error != null ? error.hashCode() : 0;
        }

        public java.lang.String toString() {
            return "Failure(error=" + this.error + ")";
        }
    }
}
