package com.tellerel.sdk2.base;

import android.app.Activity;

/**
 * Base of the SDK's activities.
 */
public class KyzhBaseActivity extends Activity {
}
