package common

/** The pro screen's purchase states (PurchaseProActivity). */
class PurchaseManager {
    enum class PurchaseState {
        SHOW_BUY_SUB, SHOW_BUY_ANY, BOUGHT_SOMETHING, WAITING_FOR_CONNECTION, VERIFICATION_RUNNING,
        VERIFICATION_FAILED, BILLING_CLIENT_NOT_READY, BUYING
    }
}
