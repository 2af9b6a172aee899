package com.ralvabex.jiwei;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.Signature;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The app's own application under Robolectric, on a device as the app expects one: the package
 * is signed and external storage is mounted and writable, at one path for the whole run as on a
 * device (the app keeps its folders' paths in statics). robolectric.properties names it.
 */
public class TestDyJdcApplication extends DyJdcApplication {

    private static Path externalStorage;

    @Override
    public void onCreate() {
        // Set before super.onCreate, so the app starts with this signature, storage and these
        // permissions already in place.
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[]{new Signature("0a0b0c")};
        try {
            // Made once for the whole run: each test makes a new application, but paths in statics
            // such as FileUtils.appDir keep the first one.
            if (externalStorage == null) {
                externalStorage = Files.createTempDirectory("sdcard");
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowEnvironment.setExternalStorageDirectory(externalStorage);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(this).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        super.onCreate();
    }
}
