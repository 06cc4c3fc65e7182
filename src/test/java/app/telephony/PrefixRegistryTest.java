package app.telephony;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PrefixRegistryTest {

    @Test
    public void matchesDefaultAndAddedPrefixes() {
        assertTrue(PrefixRegistry.matchesPrefix("com.example.sandbox.launcher"));
        assertTrue(PrefixRegistry.matchesPrefix("com.android.phone"));
        assertFalse(PrefixRegistry.matchesPrefix("org.other.app"));
        assertFalse(PrefixRegistry.matchesPrefix(null));

        PrefixRegistry.addPrefix("org.other");
        assertTrue(PrefixRegistry.matchesPrefix("org.other.app"));
        assertTrue(PrefixRegistry.getConfig().getPrefixes().contains("org.other"));
    }
}
