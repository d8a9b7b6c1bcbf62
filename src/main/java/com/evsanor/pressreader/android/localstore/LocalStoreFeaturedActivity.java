package com.evsanor.pressreader.android.localstore;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The store's featured page on a screen of its own (no code of the app opens it). */
public class LocalStoreFeaturedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new LocalStoreFeatured(this, null));
    }
}
