package ru.garletia.network;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

/**
 * Hands subscribers the underlying cause (e.g. NoConnectivityException) instead of the wrapping
 * RetrofitError.
 */
public class RetrofitErrorHandler implements ErrorHandler {
    @Override
    public Throwable handleError(RetrofitError cause) {
        Throwable inner = cause.getCause();
        // Falls back to the RetrofitError itself, so the result is never null.
        return inner != null ? inner : cause;
    }
}
