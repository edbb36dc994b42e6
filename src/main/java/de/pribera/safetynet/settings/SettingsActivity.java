package de.pribera.safetynet.settings;

import android.os.Bundle;
import android.support.v4.app.x;
import android.support.v7.app.c_2;
import android.view.MenuItem;

public class SettingsActivity extends c_2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuse the existing fragment after a configuration change
        SettingsFragment fragment = (SettingsFragment) getFragmentManager()
                .findFragmentByTag("SettingsFragment");

        if (fragment == null) {
            fragment = SettingsFragment.newInstance();
        }

        // The same tag lets the lookup above find this fragment again, and replace keeps only one
        // fragment in the content view.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, "SettingsFragment")
                .commit();

        // Configure the action bar's home button
        g().a(true);
        g().b(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Navigate up to the parent activity
            x.a(this);
            // Returning true marks the press as handled, so the superclass never sees it.
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
