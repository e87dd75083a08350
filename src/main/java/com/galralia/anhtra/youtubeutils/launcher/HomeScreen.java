package com.galralia.anhtra.youtubeutils.launcher;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

// The app picker: the chosen app is saved under the setting named by the "tagString" extra.
public class HomeScreen extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new AppsGridFragment())
                    .commit();
        }
    }

    public String getTagString() {
        return getIntent().getStringExtra("tagString");
    }
}
