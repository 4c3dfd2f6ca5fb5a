/*
 * Stand-in for the Cockroach crash catcher (not served here): install(ExceptionHandler) hands an
 * exception that would end the app to the handler instead.
 */
package com.wanjian.cockroach;

public final class Cockroach {

    public interface ExceptionHandler {
        void handlerException(Thread thread, Throwable throwable);
    }

    private Cockroach() {
    }

    public static synchronized void install(final ExceptionHandler handler) {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                handler.handlerException(thread, throwable);
            }
        });
    }
}
