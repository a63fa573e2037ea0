/*
 * Builds three int tables, each indexed by an enum constant's ordinal, that turn the constant into
 * a fixed case number starting at 1 so a switch can branch on plain ints. Every array is sized
 * from values().length and filled once in the static initializer when the class is first used. Any
 * constant not assigned keeps the default 0, which matches no numbered case. Two tables cover
 * PurchaseManager.PurchaseState and one covers PurchaseProActivity.LockState.
 */
package dralalio.launcher.purchase.ui;

import common.PurchaseManager;

// Ordinal lookup tables used by switches over the purchase and lock states.
public final class PurchaseSwitchMaps {
    /**
     * Numbers only three purchase states: SHOW_BUY_SUB is 1, SHOW_BUY_ANY is 2 and
     * BOUGHT_SOMETHING is 3, so every other state reads 0 here.
     */
    public static final int[] $SwitchMap$common$PurchaseManager$PurchaseState = new int[PurchaseManager.PurchaseState.values().length];
    /**
     * Numbers eight states of the same enum, repeating the first table's three numbers and adding
     * 4 to 8; it is final but assigned in the static block rather than at declaration.
     */
    public static final int[] $SwitchMap$common$PurchaseManager$PurchaseState$;
    public static final int[] $SwitchMap$dralalio$launcher$purchase$ui$PurchaseProActivity$LockState;

    static {
        $SwitchMap$common$PurchaseManager$PurchaseState[PurchaseManager.PurchaseState.SHOW_BUY_SUB.ordinal()] = 1;
        $SwitchMap$common$PurchaseManager$PurchaseState[PurchaseManager.PurchaseState.SHOW_BUY_ANY.ordinal()] = 2;
        $SwitchMap$common$PurchaseManager$PurchaseState[PurchaseManager.PurchaseState.BOUGHT_SOMETHING.ordinal()] = 3;
        // Sized from values() like the first table, so any PurchaseState ordinal is a valid index;
        // for example, reading it at BUYING.ordinal() gives 8.
        $SwitchMap$common$PurchaseManager$PurchaseState$ = new int[PurchaseManager.PurchaseState.values().length];
        $SwitchMap$common$PurchaseManager$PurchaseState$[PurchaseManager.PurchaseState.SHOW_BUY_SUB.ordinal()] = 1;
        $SwitchMap$common$PurchaseManager$PurchaseState$[PurchaseManager.PurchaseState.SHOW_BUY_ANY.ordinal()] = 2;
        $SwitchMap$common$PurchaseManager$PurchaseState$[PurchaseManager.PurchaseState.BOUGHT_SOMETHING.ordinal()] = 3;
        $SwitchMap$common$PurchaseManager$PurchaseState$[PurchaseManager.PurchaseState.WAITING_FOR_CONNECTION.ordinal()] = 4;
        $SwitchMap$common$PurchaseManager$PurchaseState$[PurchaseManager.PurchaseState.VERIFICATION_RUNNING.ordinal()] = 5;
        $SwitchMap$common$PurchaseManager$PurchaseState$[PurchaseManager.PurchaseState.VERIFICATION_FAILED.ordinal()] = 6;
        $SwitchMap$common$PurchaseManager$PurchaseState$[PurchaseManager.PurchaseState.BILLING_CLIENT_NOT_READY.ordinal()] = 7;
        $SwitchMap$common$PurchaseManager$PurchaseState$[PurchaseManager.PurchaseState.BUYING.ordinal()] = 8;
        // Lock states map NONE to 1, LOCKED to 2 and UNLOCKED to 3.
        $SwitchMap$dralalio$launcher$purchase$ui$PurchaseProActivity$LockState = new int[PurchaseProActivity.LockState.values().length];
        $SwitchMap$dralalio$launcher$purchase$ui$PurchaseProActivity$LockState[PurchaseProActivity.LockState.NONE.ordinal()] = 1;
        $SwitchMap$dralalio$launcher$purchase$ui$PurchaseProActivity$LockState[PurchaseProActivity.LockState.LOCKED.ordinal()] = 2;
        $SwitchMap$dralalio$launcher$purchase$ui$PurchaseProActivity$LockState[PurchaseProActivity.LockState.UNLOCKED.ordinal()] = 3;
    }
}
