package com.sellevel.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Test
    public void loginStoresAccountAndOpensServices() {
        Login login = signIn();
        assertEquals("1001", app.getSharedPreferences("logindata", Context.MODE_PRIVATE).getString("username", null));
        assertEquals(1000f, app.getSharedPreferences("logindata", Context.MODE_PRIVATE).getFloat("balance", 0f), 0.01f);
        Intent next = started(login);
        assertNotNull(next);
        assertEquals(Services.class.getName(), next.getComponent().getClassName());
    }
}
