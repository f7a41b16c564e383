package com.dortelor.logistics;

import com.dortelor.logistics.Utils.ProcUnit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The ID check the forms rest on, and the masks that keep numbers off the screen. */
public class ProcUnitTest {

    @Test
    public void checkCertNoTakesOnlyRealResidentIds() {
        assertTrue(ProcUnit.checkCertNo("110101199003074514"));
        assertTrue(ProcUnit.checkCertNo("11010519491231002X"));
        assertTrue(ProcUnit.checkCertNo("11010519491231002x"));
        assertTrue(ProcUnit.checkCertNo("110101900307451")); // old 15-digit number
        assertFalse(ProcUnit.checkCertNo("110101199003074515")); // check digit
        assertFalse(ProcUnit.checkCertNo("110105199013074513")); // month 13
        assertFalse(ProcUnit.checkCertNo("110105209903074511")); // born in the future
        assertFalse(ProcUnit.checkCertNo("110101901307451"));
        assertFalse(ProcUnit.checkCertNo("11010119900307451"));
        assertFalse(ProcUnit.checkCertNo("11010119900307451A"));
        assertFalse(ProcUnit.checkCertNo(""));
        assertFalse(ProcUnit.checkCertNo(null));
    }

    @Test
    public void masksKeepTheEndsAndAlwaysHideSomething() {
        assertEquals("138****8000", ProcUnit.phoneNumEncryption("13800138000"));
        assertEquals("1101**********4514", ProcUnit.certNumEncryption("110101199003074514"));
        // the forms take text with '*' as already masked, so even short numbers must get one
        for (String s : new String[]{"1", "12", "12345", "12345678"}) {
            assertTrue(s, ProcUnit.certNumEncryption(s).contains("*"));
            assertTrue(s, ProcUnit.phoneNumEncryption(s).contains("*"));
            assertEquals(s.length(), ProcUnit.certNumEncryption(s).length());
        }
        assertEquals("", ProcUnit.certNumEncryption(""));
        assertEquals("", ProcUnit.certNumEncryption(null));
        assertEquals("", ProcUnit.phoneNumEncryption(null));
        assertEquals("张*", ProcUnit.printNameEncryption("张三"));
        assertEquals("欧*锋", ProcUnit.printNameEncryption("欧阳锋"));
    }
}
