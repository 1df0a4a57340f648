/*
 * Saves a login user to the user preferences and checks each getter returns what was saved, while
 * the phone number itself is stored in a different form. A phone change is read back, and removing
 * the user ends the login with the id reading zero.
 */
package com.ds.dingsheng.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPUtilsTest {

    /** The user record that login saves is kept encrypted and read back as the app reads it; logout clears it. */
    @Test
    public void savedLoginUserIsReadBackAndRemovedOnLogout() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Starts with no saved user.
        assertFalse(SPUtils.isLoginUser(ctx));
        assertTrue(SPUtils.saveUser(ctx, "13800138000", "小明", 7, "s4lt"));

        assertTrue(SPUtils.isLoginUser(ctx));
        String stored = ctx.getSharedPreferences("user", Context.MODE_PRIVATE).getString("phone", "");
        // The raw stored phone differs from the number saved, yet getLoginUser returns the
        // original.
        assertNotEquals("13800138000", stored);
        assertEquals("13800138000", SPUtils.getLoginUser(ctx));
        assertEquals("s4lt", SPUtils.getUserSalt(ctx));
        assertEquals(7, SPUtils.getUserId(ctx));
        assertEquals("小明", SPUtils.getUserName(ctx));

        SPUtils.changePhone(ctx, "13900139000");
        assertEquals("13900139000", SPUtils.getLoginUser(ctx));

        assertTrue(SPUtils.removeUser(ctx));
        assertFalse(SPUtils.isLoginUser(ctx));
        // Once the record is removed, the id getter falls back to 0.
        assertEquals(0, SPUtils.getUserId(ctx));
    }
}
