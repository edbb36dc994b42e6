/*
 * Hosts the settings screen: fills the content area with one tagged SettingsFragment, shows an up
 * arrow, and returns to the parent activity when it is pressed.
 */
package de.pribera.safetynet.settings;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuse the existing fragment after a configuration change
        SettingsFragment fragment = (SettingsFragment) getSupportFragmentManager()
                .findFragmentByTag("SettingsFragment");

        // Null means no tagged fragment exists yet, as on first launch, so a new one is built; the
        // lookup tag must match the replace call's tag.
        if (fragment == null) {
            fragment = SettingsFragment.newInstance();
        }

        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, "SettingsFragment")
                .commit();

        // Configure the action bar's home button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up item is handled here; other items fall through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            // Navigate up to the parent activity
            NavUtils.navigateUpFromSameTask(this);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
