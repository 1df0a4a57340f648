package com.ds.dingsheng.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ds.dingsheng.AppTest;
import com.ds.dingsheng.server.ForumServer;
import com.ds.dingsheng.utils.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginFragmentTest extends AppTest {

    @Test
    public void registerThenLogInWithPassword() throws Exception {
        registerAndLogin("13812345678", "abc12345");
        assertNotNull(ForumServer.userByPhone("13812345678"));
        assertEquals("13812345678", SPUtils.getLoginUser(RuntimeEnvironment.getApplication()));
        assertEquals(ForumServer.userByPhone("13812345678").id, SPUtils.getUserId(RuntimeEnvironment.getApplication()));
    }
}
