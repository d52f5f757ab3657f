/*
 * Runs a runtime-permission request as a screen that returns its outcome through setResult.
 * onResume asks for whatever is still missing, and a denial reveals a panel whose buttons either
 * quit or open the app's system settings. Coming back from settings resumes the activity, which
 * checks again and finishes with granted once nothing is missing. The isRequireCheck flag gates
 * onResume, so the permission dialog's own pause and resume do not trigger a second request.
 */
package com.ixverix.read.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.ixverix.read.R;

/**
 * Asks for the given runtime permissions. Result PERMISSIONS_GRANTED (0) when all are granted,
 * PERMISSIONS_DENIED (1) when the user gives up.
 */
public class PermissionsActivity extends Activity {

    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final int PERMISSION_REQUEST_CODE = 0;

    private PermissionsChecker mChecker;
    private String[] mPermissions;
    // False while a request or the settings screen is pending, so onResume does not ask again.
    private boolean isRequireCheck = true;

    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The array comes from startActivityForResult; the same names are checked and requested
        // later.
        mPermissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        mChecker = new PermissionsChecker(this);
        setContentView(R.layout.activity_permissions);
        findViewById(R.id.permission_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(PERMISSIONS_DENIED);
            }
        });
        findViewById(R.id.permission_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set again before leaving, so the onResume that follows the settings screen
                // checks again.
                isRequireCheck = true;
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isRequireCheck) {
            return;
        }
        // Cleared before requesting, because the system dialog pauses and then resumes this
        // activity.
        isRequireCheck = false;
        if (mChecker.lacksPermissions(mPermissions)) {
            ActivityCompat.requestPermissions(this, mPermissions, PERMISSION_REQUEST_CODE);
        } else {
            finishWith(PERMISSIONS_GRANTED);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        // An empty result, which Android gives when the request is interrupted, counts as denied;
        // otherwise every entry must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            finishWith(PERMISSIONS_GRANTED);
        } else {
            // The activity stays open; only the panel's two buttons or back end it.
            findViewById(R.id.permission_panel).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        finishWith(PERMISSIONS_DENIED);
    }

    /**
     * Only a result code is returned, with no data intent.
     */
    private void finishWith(int result) {
        setResult(result);
        finish();
    }
}
