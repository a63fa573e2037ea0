/*
 * Base continuation that asks its context's ContinuationInterceptor for a wrapped form once and
 * then reuses it. releaseIntercepted hands that wrapper back and leaves CompletedContinuation in
 * the cache slot. The file-level suppression gives it access to internal coroutine classes. The
 * context must be non-null.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.CompletedContinuation

internal abstract class CachingSerializer(
    completion: Continuation<Any?>?,
    private val interceptorContext: CoroutineContext?
) : BaseContinuationImpl(completion) {
    /**
     * Takes the context from completion. If completion is null, reading context later fails on the
     * non-null assertion.
     */
    constructor(completion: Continuation<Any?>?) : this(completion, completion?.context)

    override val context: CoroutineContext
        get() = interceptorContext!!

    override fun releaseIntercepted() {
        val cached = cachedSerializer
        // Only a cached wrapper that differs from this came from the interceptor, so only that one
        // is released.
        if (cached != null && cached !== this) {
            context[ContinuationInterceptor.Key]!!.releaseInterceptedContinuation(cached)
        }
        cachedSerializer = CompletedContinuation
    }

    @Transient
    private var cachedSerializer: Continuation<Any?>? = null

    /**
     * With no interceptor in the context, this itself is cached and returned.
     */
    fun getCachedSerializer(): Continuation<Any?> {
        return cachedSerializer
                ?: (context[ContinuationInterceptor.Key]?.interceptContinuation(this) ?: this)
                        .also { cachedSerializer = it }
    }
}
