/*
 * Holds process-wide static switches that other code sets and reads. As static booleans they start
 * false, and nothing here resets them, so a value once set lasts for the rest of the process.
 */
package flipboard.abtest;

/** Switches set by the client-side experiments ({@link Experiments}); all off until a group turns them on. */
public class ExperimentFlags {
    public static boolean experiment240Enabled;
    public static boolean experiment246Enabled;
    /** The item action bar treatment: a long press shows the action overflow sheet instead of the item options sheet. */
    public static boolean actionBarTreatmentEnabled;
    public static boolean actionBarTreatmentGroup4;
    public static boolean actionBarTreatmentGroup5;
    public static boolean actionBarTreatmentGroup6;
    public static boolean actionBarTreatmentGroup7;
}
