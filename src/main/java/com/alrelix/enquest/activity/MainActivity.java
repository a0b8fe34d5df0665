/*
 * Hosts the logged-in screens in one container, R.id.main_container, and swaps fragments there
 * through fragment transactions. Fragments call back into it to move to another screen and to set
 * the action bar title.
 */
package com.alrelix.enquest.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.alrelix.enquest.R;
import com.alrelix.enquest.fragments.HomeFragment;

/**
 * Host of every screen after login. HomeFragment is shown first; each showFragment call replaces
 * the shown fragment and is put on the back stack, so Back returns to the previous screen and
 * leaves the activity from the home screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screens and dialogs keep what they show in fields only, so none is restored after a
        // re-creation (a turn of the screen is handled without one, see the manifest): start at home.
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        // The first screen gets no back stack entry, so the stack is empty while home is shown.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, HomeFragment.newInstance())
                .commit();
    }

    public void showFragment(Fragment fragment) {
        // commit is asynchronous: the new fragment is attached on a later pass of the main thread,
        // not before showFragment returns.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Called by each fragment when its view is ready; shows the fragment's title in the action
     * bar.
     */
    public void setFocus(Fragment fragment, String title) {
        getSupportActionBar().setTitle(title);
    }
}
