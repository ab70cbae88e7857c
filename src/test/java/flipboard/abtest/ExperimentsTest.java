/*
 * Robolectric tests of the experiment system: server groups saved with saveServerExperiments,
 * client groups saved with saveClientExperiment, the flags they set, and the comma-separated
 * id_group report from getExperiments. Each test starts from one stored server experiment, id 1
 * group 1. The static flags touched are reset afterwards because they outlive a test.
 */
package flipboard.abtest;

import android.content.SharedPreferences;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

import java.util.*;

import flipboard.abtest.testcase.FirstLaunchTest;
import flipboard.gui.section.ItemActionBar;
import flipboard.service.*;

import static flipboard.abtest.ExperimentFlags.*;
import static flipboard.abtest.Experiments.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ExperimentsTest {
    final SharedPreferences prefs = FlipboardManager.instance.sharedPreferences;

    @Before
    public void setUp() {
        saveServerExperiments(tests("1", "1", false));
    }

    @After
    public void reset() {
        ItemActionBar.primaryActionEnabled = ItemActionBar.secondaryActionEnabled = true;
        experiment240Enabled = false;
    }

    /**
     * Arguments come in triples of id, group and client_test flag. A null group leaves the group
     * key out, and ids keep their argument order.
     */
    static Map<String, Object> tests(Object... idGroupClient) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < idGroupClient.length; i += 3) {
            Map<String, Object> test = new HashMap<>();
            if (idGroupClient[i + 1] != null) test.put("group", idGroupClient[i + 1]);
            test.put("client_test", idGroupClient[i + 2]);
            map.put((String) idGroupClient[i], test);
        }
        return map;
    }

    static String bar() {
        // Renders both action bar flags as one string, e.g. "false true".
        return ItemActionBar.primaryActionEnabled + " " + ItemActionBar.secondaryActionEnabled;
    }

    @Test // server groups are stored, applied, reported, and applied again at the next start
    public void serverExperimentsAppliedAgainAtStart() {
        saveClientExperiment("245", "1");
        saveServerExperiments(tests("100", "2", false, "230", "3", true));
        ItemActionBar.primaryActionEnabled = true;
        // Re-running onCreate must apply the stored groups again, turning the primary action back
        // off after it was set to true.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("false true", bar());
        assertEquals("245_1,100_2,230_3", getExperiments());
    }

    @Test // client-side tests: recognised groups set flags and are reported; 240 needs a user
    public void clientSideTests() {
        saveServerExperiments(tests("230", "5", true));
        assertEquals("true true", bar());
        // 240 is expected to stay off without a user; 999 and the group-less 7 go unreported,
        // while 246 group 3 is reported.
        saveServerExperiments(tests("240", "3", true, "246", "3", true, "999", "1", true, "7", null, false));
        assertTrue(experiment246Enabled && !experiment240Enabled);
        assertEquals("1_1,246_3", getExperiments());
        FlipboardManager.instance.setUser(new User("7"));
        // Once a user is set, 240 turns on, 246 with group 9 turns off, and server-side 300 is
        // reported first.
        saveServerExperiments(tests("240", "3", true, "246", "9", true, "300", "4", false));
        assertTrue(experiment240Enabled && !experiment246Enabled);
        assertEquals("300_4,240_3", getExperiments());
    }

    @Test // item action bar groups; a stored group other than "0" wins when aggregated (experiment 243)
    public void itemActionBarGroups() {
        // Groups 6, 2 and 4 are accepted and 8 refused; group 2 leaves both checked treatment
        // flags off.
        assertTrue(setItemActionBarGroup("6", false) && actionBarTreatmentEnabled && actionBarTreatmentGroup6);
        assertTrue(setItemActionBarGroup("2", false));
        assertFalse(actionBarTreatmentEnabled || actionBarTreatmentGroup6 || setItemActionBarGroup("8", false));
        prefs.edit().putString("pref_key_item_action_bar_treatment_group", "0").commit();
        assertTrue(setItemActionBarGroup("4", true) && actionBarTreatmentGroup4);
        prefs.edit().putString("pref_key_item_action_bar_treatment_group", "5").commit();
        // The stored "5" must outweigh the server's group 3 for experiment 243.
        saveServerExperiments(tests("243", "3", true));
        assertTrue(actionBarTreatmentGroup5 && !actionBarTreatmentGroup4);
        assertEquals("1_1,243_3", getExperiments());
    }

    @Test(expected = IllegalArgumentException.class) // client pairs stored once; no-op server data; an empty id throws
    public void storedExperiments() {
        saveClientExperiment("245", "2");
        // The repeated 245_2 pair must appear once in the report.
        saveClientExperiment("245", "2");
        saveClientExperiment("230", "1");
        saveClientExperiment("30", "1");
        saveServerExperiments(tests("230", "1", true));
        saveServerExperiments(null);
        saveServerExperiments(new HashMap<>());
        assertEquals("245_2,230_1,30_1,1_1", getExperiments());
        // A stored literal null must leave both bar flags off when loaded and log under the
        // FlipboardUtil tag that reportError writes to.
        prefs.edit().putString("experiments_from_server", "null").commit();
        loadServerExperiments(prefs);
        assertEquals("false false", bar());
        assertFalse(ShadowLog.getLogsForTag("FlipboardUtil").isEmpty());
        // The empty second argument is the call expected to throw; every earlier line must pass
        // first.
        saveClientExperiment("245", "");
    }

    @Test // a udid's stable bucket picks its first-launch group, saved as client experiment 245
    public void firstLaunchGroups() {
        String[] expected = {"true true 245_1", "true false 245_2", "false true 245_3", "false false null", "false false 245_4", "false false 245_5"};
        int[] starts = {1, 11, 21, 31, 81, 91, 101};
        // Tries udids device-0 upward until each of six buckets has been seen. seen is a bitmask
        // in which 63 means all six bits are set, and 300 devices is the cap.
        for (int n = 0, seen = 0, g = 0; seen != 63; n++, g = 0) {
            assertTrue(n < 300);
            while (!PseudoRandom.isInRange(245, "device-" + n, 100, starts[g], starts[g + 1] - 1)) g++;
            if ((seen & 1 << g) != 0) continue;
            seen |= 1 << g;
            prefs.edit().putString("udid", "device-" + n).remove("experiments_from_client").commit();
            // A fresh FlipboardManager reads the changed udid and the cleared client experiments.
            FlipboardManager.instance = new FlipboardManager(RuntimeEnvironment.getApplication());
            assertEquals(expected[g], FirstLaunchTest.shouldSkipCredentialRetrieval() + " " + FirstLaunchTest.shouldHideSignInHints()
                    + " " + prefs.getString("experiments_from_client", null));
        }
    }
}
