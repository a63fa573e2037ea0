package app.core

/**
 * A resume handle that lazily stores the interceptor's wrapped form of itself.
 */
abstract class CachingSerializer(
    completion: ResumeHandle<Any>?,
    private val interceptorContext: TaskContext?
) : BaseResumeHandle(completion) {
    /**
     * A null completion leaves the context null, and reading context then throws.
     */
    constructor(completion: ResumeHandle<Any>?) : this(completion, completion?.context)

    override val context: TaskContext
        get() = interceptorContext!!

    override fun clearCachedSerializer() {
        val cached = cachedSerializer
        // When no interceptor existed, the cache holds this, and there is nothing to release.
        if (cached != null && cached !== this) {
            context[ResumeInterceptor.Key]!!.releaseInterceptedContinuation(cached)
        }
        // A non-null marker stops getCachedSerializer from intercepting again after release.
        cachedSerializer = CompletedHandle
    }

    @Transient
    private var cachedSerializer: ResumeHandle<Any>? = null

    /**
     * The first call intercepts through the context's ResumeInterceptor, falling back to this, and
     * caches the result.
     */
    fun getCachedSerializer(): ResumeHandle<Any> {
        return cachedSerializer
                ?: (context[ResumeInterceptor.Key]?.interceptContinuation(this) ?: this)
                        .also { cachedSerializer = it }
    }
}
