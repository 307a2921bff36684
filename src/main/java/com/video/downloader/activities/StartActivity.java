package com.video.downloader.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.video.downloader.AppApplication;

import startup.MemoryCheckTask;

/**
 * The launcher screen: checks memory and storage in the background, then opens the browser
 * screen with whatever the app was started with.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppApplication.executor.execute(new MemoryCheckTask(this));
        Intent intent = new Intent(getIntent());
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
