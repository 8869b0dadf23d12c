package com.u8.sdk;

import android.content.Intent;

/**
 * Stand-in for the U8 host's activity callback (outside code): U8SDK relays the activity's
 * lifecycle to each one registered; every call is a no-op here.
 */
public class ActivityCallbackAdapter {
    public void onBackPressed() {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
