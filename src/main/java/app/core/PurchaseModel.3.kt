package app.core

class PurchaseModel {
    inner class PurchaseVerificationContinuation {
        /**
         * As an inner class, each instance keeps its enclosing continuation and PurchaseModel
         * alive.
         */
        inner class PublishStepSuspendAction(private val listener: Listener) {
            suspend fun invoke() {
                refreshJwtAndAcknowledgePurchases()
            }
        }
    }

    /**
     * Nested rather than inner, so it holds no PurchaseModel reference and takes the model
     * explicitly.
     */
    class PublishTaskSuspendAction(
        private val item: ResourceItem,
        private val model: PurchaseModel,
        private val callback: Callbacks.Callback,
    ) {
        suspend fun invoke() {
            model.publishItem(item)
        }
    }
}
