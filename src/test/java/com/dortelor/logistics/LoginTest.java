package com.dortelor.logistics;

import android.app.Activity;

import com.dortelor.logistics.Activity.MenuActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {
    @Test
    public void logsInToTheMenu() throws Exception {
        Activity menu = login("staff01", "abc12345");
        assertTrue(menu instanceof MenuActivity);
    }
}
