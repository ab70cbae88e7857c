/*
 * Places the device in a group of client experiment 245 by passing its udid to PseudoRandom over a
 * range of 100, and reads two switches from that group: one for credential retrieval, one for
 * sign-in hints. Both public checks run the selection again. Each run that finds a group records
 * it through Experiments.saveClientExperiment, which leaves the stored list unchanged when the
 * same pair is already there.
 */
package flipboard.abtest.testcase;

import flipboard.abtest.Experiments;
import flipboard.abtest.PseudoRandom;
import flipboard.service.FlipboardManager;

public class FirstLaunchTest {

    public static boolean shouldSkipCredentialRetrieval() {
        TestGroup testGroup = selectTestGroup();
        return testGroup != null && testGroup.disablesCredentialRetrieval;
    }

    public static boolean shouldHideSignInHints() {
        TestGroup testGroup = selectTestGroup();
        return testGroup != null && testGroup.disablesSignInHints;
    }

    /**
     * Select a test group using the distributions defined in the test.
     * <p>
     * Save the group the pseudo-random generator has selected as a client experiment.
     * @return TestGroup the group selected, or null if none matches
     */
    private static TestGroup selectTestGroup() {
        final String udid = FlipboardManager.instance.udid;

        TestGroup[] values = TestGroup.values();

        // Groups are tried in declaration order and the first match wins. The listed ranges leave
        // 31 to 80 unassigned, so a udid landing there yields null: both checks return false and
        // nothing is saved.
        for (TestGroup testGroup : values) {
            if (PseudoRandom.isInRange(245, udid, 100, testGroup.rangeStart, testGroup.rangeEnd)) {
                // Stored as experiment_group, e.g. 245_3 for NO_SIGN_IN_HINTS.
                Experiments.saveClientExperiment("245", String.valueOf(testGroup.groupId));
                return testGroup;
            }
        }

        return null;
    }

    private enum TestGroup {
        NO_CREDENTIAL_RETRIEVAL_NO_SIGN_IN_HINTS(1, 10, 1, true, true),
        NO_CREDENTIAL_RETRIEVAL(11, 20, 2, true, false),
        NO_SIGN_IN_HINTS(21, 30, 3, false, true),
        CONTROL_1(81, 90, 4, false, false),
        CONTROL_2(91, 100, 5, false, false);

        int rangeStart;
        int rangeEnd;
        int groupId;
        boolean disablesCredentialRetrieval;
        boolean disablesSignInHints;

        TestGroup(int rangeStart, int rangeEnd, int groupId, boolean disablesCredentialRetrieval,
                  boolean disablesSignInHints) {
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
            this.groupId = groupId;
            this.disablesCredentialRetrieval = disablesCredentialRetrieval;
            this.disablesSignInHints = disablesSignInHints;
        }
    }
}
