package flipboard.abtest;

import android.content.SharedPreferences;

import flipboard.gui.section.ItemActionBar;
import flipboard.json.JsonSerializationWrapper;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;
import flipboard.util.FlipboardUtil;

import java.util.Arrays;
import java.util.Map;

/**
 * Helper class for getting and setting A/B test experiments.
 */
public class Experiments {
    /**
     * Comma-joined "id_group" pairs for server-side tests. It is replaced only when a server map
     * yields at least one such pair, so an empty map keeps the previous value.
     */
    private static String serverTests;
    /**
     * Client-side tests whose group was recognised. It is rebuilt from scratch on every
     * applyServerExperiments call.
     */
    private static StringBuilder flaggedTests = new StringBuilder();

    /**
     * Save client side experiment group id to preference so client can send this info to server.
     */
    public static void saveClientExperiment(String experimentId, String groupId) {
        // Both ids are required, because each becomes half of an "id_group" entry.
        if (JavaUtil.isNullOrEmpty(experimentId) || JavaUtil.isNullOrEmpty(groupId)) {
            throw new IllegalArgumentException("Experiment Id:" + experimentId + " or group id:" + groupId + " is null or empty");
        }

        String experimentGroup = Format.format("%s_%s", experimentId, groupId);
        String currentExperimentGroupsString = FlipboardManager.instance.sharedPreferences.getString("experiments_from_client", null);
        String result;
        // exp_1_a,exp_2_a,exp_3_b
        if (currentExperimentGroupsString == null || currentExperimentGroupsString.length() == 0) {
            result = experimentGroup;
        } else if (Arrays.asList(currentExperimentGroupsString.split(",")).contains(experimentGroup)) {
            result = currentExperimentGroupsString;
        } else {
            // Example: with "245_1" stored, adding "230_2" stores "245_1,230_2".
            result = Format.format("%s,%s", currentExperimentGroupsString, experimentGroup);
        }

        FlipboardManager.instance.sharedPreferences.edit().putString("experiments_from_client", result).apply();
    }

    /**
     * Save server side experiment group id to preference.
     * @param experiments experiment map received from the server
     */
    public static void saveServerExperiments(Map<String, Object> experiments) {
        // A null map leaves both the stored JSON and the current flags unchanged.
        if (experiments != null) {
            // The map is stored as JSON so loadServerExperiments can reapply the same groups
            // later.
            FlipboardManager.instance.sharedPreferences.edit().putString("experiments_from_server", JsonSerializationWrapper.toJson(experiments)).apply();
            applyServerExperiments(experiments);
        }
    }

    public static void loadServerExperiments(SharedPreferences userPreferences) {
        String json = userPreferences.getString("experiments_from_server", null);
        if (json != null) {
            // This is a raw Map. Each value is read as a nested map with "group" and "client_test"
            // keys.
            Map<String, Object> featureToggles = JsonSerializationWrapper.fromJson(json, Map.class);
            if (featureToggles != null) {
                applyServerExperiments(featureToggles);
            } else {
                // JSON that parses to null is reported as a warning, and the current flags are
                // kept.
                FlipboardUtil.reportError(new RuntimeException("Experiments was null, but json was not"), FlipboardUtil.ErrorSeverity.WARNING, json);
            }
        }
    }
    /**
     * Serialize experiment groups to send like below:
     * exp_1_a,sec_2_b
     * @return experiment group id string
     */
    public static String getExperiments() {
        // The order is: stored client experiments, then server groups, then recognised client-side
        // tests. Parts are comma-joined with no leading comma. Example: "245_1", "100_2" and
        // "230_3" give "245_1,100_2,230_3". With nothing stored the result is "".
        StringBuilder result = new StringBuilder();
        String clientExperiments = FlipboardManager.instance.sharedPreferences.getString("experiments_from_client", null);
        if (clientExperiments != null && clientExperiments.length() > 0) {
            result.append(clientExperiments);
        }

        if (serverTests != null) {
            if (result.length() != 0) {
                result.append(",");
            }

            result.append(serverTests);
        }

        if (flaggedTests != null && flaggedTests.length() > 0) {
            if (result.length() != 0) {
                result.append(",");
            }

            result.append(flaggedTests);
        }

        return result.toString();
    }

    /**
     * Iterates the featureToggles map, and does one of two things:
     * <ul>
     *     <li>If the test for that case is a client-side test, the corresponding code will be executed
     *          and the results will be stored in {@link Experiments#flaggedTests}</li>
     *     <li>Otherwise, it constructs a string-representation of the group number and stores it in {@link Experiments#serverTests}</li>
     * </ul>
     * Synchronized because {@link #serverTests} and {@link #flaggedTests} are static.
     */
    private static synchronized void applyServerExperiments(Map<String, Object> featureToggles) {
        StringBuilder serverExperimentGroups = new StringBuilder();
        // Only client-side tests from this map are kept. serverTests, by contrast, survives when
        // this map has no server groups.
        flaggedTests = new StringBuilder();
        for (String experimentId : featureToggles.keySet()) {
            Map<String, Object> test = JavaUtil.getMap(featureToggles, experimentId);
            boolean isClientTest = JavaUtil.getBoolean(test, "client_test", false);
            String groupId = JavaUtil.getString(test, "group");
            boolean isValidGroup = false;
            // Entries without a group are skipped entirely.
            if (!JavaUtil.isNullOrEmpty(groupId)) {
                if (isClientTest) {
                    // A client-test id not listed here leaves isValidGroup false, so it is not
                    // reported.
                    switch (experimentId) {

                        // Groups 1-4 set each combination of the two action-bar flags. Groups "5",
                        // "0" and unknown groups enable both flags but are not reported.
                        case "230":
                            switch (groupId) {
                                case "1":
                                    ItemActionBar.primaryActionEnabled = false;
                                    ItemActionBar.secondaryActionEnabled = false;
                                    isValidGroup = true;
                                    break;
                                case "2":
                                    ItemActionBar.primaryActionEnabled = true;
                                    ItemActionBar.secondaryActionEnabled = false;
                                    isValidGroup = true;
                                    break;
                                case "3":
                                    ItemActionBar.primaryActionEnabled = false;
                                    ItemActionBar.secondaryActionEnabled = true;
                                    isValidGroup = true;
                                    break;
                                case "4":
                                    ItemActionBar.primaryActionEnabled = true;
                                    ItemActionBar.secondaryActionEnabled = true;
                                    isValidGroup = true;
                                    break;
                                case "5":
                                case "0":
                                default:
                                    ItemActionBar.primaryActionEnabled = true;
                                    ItemActionBar.secondaryActionEnabled = true;
                                    isValidGroup = false;
                                    break;
                            }
                            break;

                        case "240":
                            // When the user is not eligible, experiment240Enabled keeps its
                            // earlier value and the group is not reported.
                            if (FlipboardManager.instance.isExperimentEligible()) {
                                if ("1".equals(groupId) ||
                                        "2".equals(groupId)) {
                                    ExperimentFlags.experiment240Enabled = false;
                                    isValidGroup = true;
                                } else if ("3".equals(groupId)) {
                                    ExperimentFlags.experiment240Enabled = true;
                                    isValidGroup = true;
                                }
                            }
                            break;

                        case "243":
                            // With aggregation, a stored group other than "0" decides the flags.
                            // The group reported below is still the server's groupId.
                            isValidGroup = setItemActionBarGroup(groupId, true);
                            break;

                        case "246":
                            switch (groupId) {
                                case "1":
                                case "2":
                                    ExperimentFlags.experiment246Enabled = false;
                                    isValidGroup = true;
                                    break;
                                case "3":
                                    ExperimentFlags.experiment246Enabled = true;
                                    isValidGroup = true;
                                    break;
                                default:
                                    ExperimentFlags.experiment246Enabled = false;
                                    isValidGroup = false;
                                    break;
                            }
                            break;
                    }
                    // Only recognised groups are reported, as "id_group".
                    if (isValidGroup) {
                        if (flaggedTests.length() != 0) {
                            flaggedTests.append(',');
                        }
                        flaggedTests.append(experimentId);
                        flaggedTests.append('_');
                        flaggedTests.append(groupId);
                    }
                } else {
                    if (serverExperimentGroups.length() != 0) {
                        serverExperimentGroups.append(",");
                    }

                    serverExperimentGroups.append(experimentId);
                    serverExperimentGroups.append("_");
                    serverExperimentGroups.append(groupId);
                }
            }
        }
        // An empty result keeps the previous serverTests instead of clearing it.
        if (serverExperimentGroups.length() > 0) {
            serverTests = serverExperimentGroups.toString();
        }
    }

    /**
     * This is a helper method that sets the stored ActionBar experiment status to the group provided.
     * @param groupString treatment group that we want to set
     * @param shouldAggregateTreatmentGroups Set this to true to prefer a treatment group that is
     *                                       already stored in preferences over groupString.
     * @return boolean representing whether or not groupString is a valid group.
     */
    public static boolean setItemActionBarGroup(String groupString, boolean shouldAggregateTreatmentGroups) {
        // Example: the server sends "3" and "5" is stored, so group 5 is applied. With "0" stored,
        // or nothing stored, the passed group is used.
        if (shouldAggregateTreatmentGroups) {
            //By default, the group passed in is used.  However, if a treatment group other than "0"
            //is already stored, that stored group will be used instead.
            String storedGroup = FlipboardManager.instance.sharedPreferences.getString("pref_key_item_action_bar_treatment_group",
                    groupString);
            if (!"0".equals(storedGroup)) {
                groupString = storedGroup;
            }
        }
        boolean isValidGroup = true;
        // All treatment flags are cleared first, so switching groups never leaves an earlier
        // group's flag set.
        ExperimentFlags.actionBarTreatmentEnabled = false;
        ExperimentFlags.actionBarTreatmentGroup4 = false;
        ExperimentFlags.actionBarTreatmentGroup5 = false;
        ExperimentFlags.actionBarTreatmentGroup6 = false;
        ExperimentFlags.actionBarTreatmentGroup7 = false;
        // A null groupString throws NullPointerException here. Groups 1 and 2 are valid with the
        // treatment off. Group 3 turns the treatment on. Groups 4-7 also set one subgroup flag
        // each.
        switch (groupString) {
            case "3":
                ExperimentFlags.actionBarTreatmentEnabled = true;
                break;
            case "4":
                ExperimentFlags.actionBarTreatmentEnabled = true;
                ExperimentFlags.actionBarTreatmentGroup4 = true;
                break;
            case "5":
                ExperimentFlags.actionBarTreatmentEnabled = true;
                ExperimentFlags.actionBarTreatmentGroup5 = true;
                break;
            case "6":
                ExperimentFlags.actionBarTreatmentEnabled = true;
                ExperimentFlags.actionBarTreatmentGroup6 = true;
                break;
            case "7":
                ExperimentFlags.actionBarTreatmentEnabled = true;
                ExperimentFlags.actionBarTreatmentGroup7 = true;
                break;
            case "1":
            case "2":
                break;
            default:
                isValidGroup = false;
                break;
        }
        return isValidGroup;
    }
}
