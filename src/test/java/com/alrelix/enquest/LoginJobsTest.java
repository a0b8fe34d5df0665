package com.alrelix.enquest;

import static org.junit.Assert.assertTrue;

import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.fragments.HomeFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends AppHarness {

    @Test
    public void seedUserLogsInToTheHomeGrid() {
        MainActivity main = login("admin", "admin123");
        assertTrue(shown(main) instanceof HomeFragment);
    }
}
