/*
 * Shows the "caption" extra as the title and the "text" extra as body text, with an up button that
 * closes the screen.
 */
package com.bradanor.mobilemet.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.baynews9.baynews9plus.R;

public class PlainTextActivity extends AppCompatActivity
{
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plain_text_view);

        // Both values are read with getString, so a missing key yields null for that value.
        final Bundle extras = getIntent().getExtras();
        final String caption = extras.getString("caption");
        final String text = extras.getString("text");

        setTitle(caption);
        ((TextView)findViewById(R.id.bodyText)).setText(text);
        final ActionBar actionBar = getSupportActionBar();
        if(actionBar!= null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setIcon(R.drawable.logo);
        }
    }

    /* Home button top left */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item; only home does anything, closing the screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return true;
    }
}
