/*
 * Static forwarders to CoroutineImpl and CoroutineBase. They create an unintercepted coroutine
 * from a receiver block, wrap a continuation with its interceptor, and return the suspension
 * marker.
 */
package app.core;

public final class CoroutineIntrinsics extends CoroutineBase {

    public static <R, T> Continuation<kotlin.Unit> startCoroutine(
            Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
        return CoroutineImpl.createCoroutineUnintercepted(block, receiver, completion);
    }

    public static <T> Continuation<T> intercepted(Continuation<? super T> completion) {
        return CoroutineImpl.intercepted(completion);
    }

    public static Object getCoroutineSuspended() {
        return CoroutineBase.getCoroutineSuspended();
    }
}
