/*
 * Checks that the shared RegistrationManager instance accepts no invented serial number, and that
 * isValid rejects null, short and wrongly shaped ones.
 */
package renmevan.sketsa.register;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class RegistrationManagerTest {

    @Test
    void startsUnregisteredAndRefusesAMadeUpSerialNumber() {
        RegistrationManager rm = RegistrationManager.getInstance();
        assertFalse(rm.isRegistered());

        // A serial of the right overall shape but invented must leave registration off and store
        // no serial number.
        rm.register("Tester", "1234-ABCDE-FGHIJ-KLMNO-PQRSTU");

        assertFalse(rm.isRegistered());
        assertNull(rm.getSerialNo());
    }

    @Test
    void refusesSerialNumbersOfTheWrongShape() {
        RegistrationManager rm = RegistrationManager.getInstance();
        assertFalse(rm.isValid(null));
        assertFalse(rm.isValid("too-short"));
        // 29 characters, but the key after the first group is shorter than 20
        assertFalse(rm.isValid("0000-AAAAAAAAAAAAAAAAAAAAAAAA"));
    }
}
