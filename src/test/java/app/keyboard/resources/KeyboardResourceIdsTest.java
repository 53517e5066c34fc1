/*
 * Checks that KeyboardResourceIds keeps its ids as public static final int constants with fixed
 * values, both by using them as switch labels and by reflecting over every declared field.
 */
package app.keyboard.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;

public class KeyboardResourceIdsTest {
    @Test
    public void idsAreCompileTimeConstantsThatKeepTheirValues() throws Exception {
        // A case label must be a compile-time constant, so this compiles only while the ids stay
        // constants, and it passes only when this value matches smiley.
        switch (2131233069) {
            case KeyboardResourceIds.abc_ab_share_pack_mtrl_alpha:
                fail();
            case KeyboardResourceIds.smiley:
                break;
            default:
                fail();
        }
        assertEquals(2131230727, KeyboardResourceIds.abc_ab_share_pack_mtrl_alpha);
        assertEquals(2131233165, KeyboardResourceIds.sym_keyboard_delete_holo_dark);
        for (Field field : KeyboardResourceIds.class.getDeclaredFields()) {
            int wanted = Modifier.PUBLIC | Modifier.STATIC | Modifier.FINAL;
            assertEquals(field.getName(), wanted, field.getModifiers() & wanted);
            assertEquals(field.getName(), int.class, field.getType());
        }
    }
}
