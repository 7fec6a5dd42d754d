package com.peltevan.utils.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The device-info upload waits for the phone permission, asked through LifeAttchManager's fragment. */
@RunWith(RobolectricTestRunner.class)
public class PermissionApplyTest {

    @Test
    public void theAnswerToThePhonePermissionComesBackThroughTheFragment() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<String> answers = new ArrayList<>();

        new PermissionApply(activity).requestPhonePermission(new PermissionApply.OnPermissResponse() {
            @Override
            public void onPermissionSuccess() {
                answers.add("success");
            }

            @Override
            public void onPermissionFail() {
                answers.add("fail");
            }
        });
        assertEquals(0, answers.size());

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent result = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.READ_PHONE_STATE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);

        assertEquals(Arrays.asList("fail"), answers);
    }
}
