/*
 * Maps each AppChange.Type ordinal to a case number in a table filled once when the class loads:
 * ADD is 1, and the three removal kinds REMOVE_DISABLE, REMOVE_HIDE and REMOVE_DELETE are 2 to 4.
 */
package dralalio.launcher.savesystem;

// Ordinal lookup table used by switches over the app change types.
public final class AppChangeSwitchMap {
    public static final int[] $SwitchMap$dralalio$launcher$savesystem$AppChange$Type = new int[AppChange.Type.values().length];

    static {
        $SwitchMap$dralalio$launcher$savesystem$AppChange$Type[AppChange.Type.ADD.ordinal()] = 1;
        $SwitchMap$dralalio$launcher$savesystem$AppChange$Type[AppChange.Type.REMOVE_DISABLE.ordinal()] = 2;
        $SwitchMap$dralalio$launcher$savesystem$AppChange$Type[AppChange.Type.REMOVE_HIDE.ordinal()] = 3;
        $SwitchMap$dralalio$launcher$savesystem$AppChange$Type[AppChange.Type.REMOVE_DELETE.ordinal()] = 4;
    }
}
