/*
 * Exports, imports and restores the app's Realm database, and sets up its encrypted default
 * configuration. Instance methods use the held Activity to write the default Realm to a file in
 * the public Downloads folder, either plainly or re-encrypted with a given key, or to copy a
 * chosen file over the app's default.realm. The static importDB writes an incoming file to
 * temp.realm and opens it with the same schema version and AutoMigration. It then merges its rows
 * into the default Realm by primary key, optionally after deleting the default Realm first. Every
 * Realm.getDefaultInstance() call here relies on the default configuration installed by startRealm
 * (or by deleteRealm), whose key comes from the encrypted preferences.
 */
package ca.fenvomex.atlys.data.dao;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import ca.fenvomex.atlys.data.model.DomainApps;
import ca.fenvomex.atlys.data.model.DomainCounter;
import ca.fenvomex.atlys.data.model.DomainFitnessChallenge;
import ca.fenvomex.atlys.data.model.DomainGoal;
import ca.fenvomex.atlys.data.model.DomainHealth;
import ca.fenvomex.atlys.data.model.DomainLocation;
import ca.fenvomex.atlys.data.model.DomainPhoneActivity;
import ca.fenvomex.atlys.data.model.DomainPreferences;
import ca.fenvomex.atlys.data.model.DomainProgramMetaData;
import ca.fenvomex.atlys.data.model.DomainRoute;
import ca.fenvomex.atlys.data.model.DomainSummaryAppUsage;
import ca.fenvomex.atlys.data.model.DomainSummaryWeight;
import ca.fenvomex.atlys.data.model.DomainSummaryCalories;
import ca.fenvomex.atlys.data.model.DomainSummaryHeartRate;
import ca.fenvomex.atlys.data.model.DomainSummaryScreenTime;
import ca.fenvomex.atlys.data.model.DomainSummarySleep;
import ca.fenvomex.atlys.data.model.DomainSummarySteps;
import ca.fenvomex.atlys.data.model.DomainTravelMode;
import ca.fenvomex.atlys.data.model.DomainUsageStats;
import ca.fenvomex.atlys.data.model.ScreenTime;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.AutoMigration;
import ca.fenvomex.atlys.data.utils.FileUtils;
import ca.fenvomex.atlys.data.utils.Message;
import ca.fenvomex.atlys.domain.model.Constants;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Objects;
import java.util.UUID;

import static io.realm.ImportFlag.CHECK_SAME_VALUES_BEFORE_SET;

/**
 * Instance methods need an Activity for permission prompts, directories and toasts. The static
 * methods take a Context and cast it to Activity only to post toasts, falling back to logging when
 * that cast or post fails.
 */
public class RealmBackupRestore {

    // storage Permissions
    public static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Requested together in a single prompt, so the user sees both storage permissions at once.
     * The result comes back to the Activity tagged with REQUEST_EXTERNAL_STORAGE.
     */
    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Source of the app cache and files directories used by restore and copyBundledRealmFile, and
     * the target of permission requests and toasts.
     */
    public Activity activity;
    /**
     * Resolved once when the object is constructed. backup, backupEncrypted and restoreold all
     * read and write the export file inside this public Downloads folder.
     */
    public File EXPORT_REALM_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    /**
     * File name shared by both export methods and by restoreold, so a new export overwrites the
     * previous one.
     */
    public String EXPORT_REALM_FILE_NAME = "Atlys.realm";
    /**
     * Target name inside the app files directory; Realm's default configuration opens a file of
     * this name there, so copying over it replaces the live database.
     */
    public String IMPORT_REALM_FILE_NAME = "default.realm";
    public static final String TAG = RealmBackupRestore.class.getCanonicalName();
    /**
     * Passed to every configuration built in startRealm and importDB, so an imported file is
     * opened, and migrated through AutoMigration, at the same schema version as the live database.
     */
    public static int CURRENT_SCHEMA_VERSION = 29;
    /**
     * Set by startRealm and also installed there as Realm's default configuration; deleteRealm
     * installs its own default without updating this field.
     */
    public static RealmConfiguration realmConfiguration;

    public RealmBackupRestore(Activity activity) {
        this.activity = activity;
    }

    /**
     * Checks if the app has permission to write to device storage
     * If the app does not has permission then the user will be prompted to grant permissions
     */
    public static boolean checkStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // requestPermissions only shows the system prompt asynchronously, so this returns false at
        // once and the user's answer arrives later through the Activity's permission callback.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
            return false;
        }
        return true;
    }

    /**
     * Writes a copy of the default Realm to Downloads/Atlys.realm and returns that File, or null
     * after showing a toast if anything in the try block throws.
     */
    public File backup() {
        checkStoragePermissions(activity);
        // The returned preferences object is not used here.
        PreferenceMethods.getEncryptedSharedPreferences(activity);
        // Opens whatever default configuration is installed, so startRealm must already have run
        // for the encrypted database to open.
        Realm realm = Realm.getDefaultInstance();
        Log.d(TAG, "Realm DB Path = " + realm.getConfiguration().getPath());
        try {
            // The result of mkdirs is ignored; if the folder cannot be created, the write below
            // throws and the method returns null.
            EXPORT_REALM_PATH.mkdirs();
            File file = new File(EXPORT_REALM_PATH, EXPORT_REALM_FILE_NAME);
            // Realm's writeCopyTo refuses to write over an existing file, so the previous export
            // is removed first.
            file.delete();
            realm.writeCopyTo(file);
            String msg = "File exported to Path: " + EXPORT_REALM_PATH + "/" + EXPORT_REALM_FILE_NAME;
            Log.d(TAG, msg);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity.getApplicationContext(), "Failed to export database", Toast.LENGTH_LONG).show();
        } finally {
            // The finally block closes the instance on both the success and failure paths, so each
            // call opens and closes exactly one Realm reference.
            realm.close();
        }
        return null;
    }

    /**
     * Same flow as backup, but the copy is encrypted with the key in keyString, which must be
     * Base64 text. Realm encryption keys are 64 bytes, so an 88-character Base64 string (64 bytes
     * with padding) is the expected input. Any exception, including a bad key length, leads to a
     * toast and a null return.
     */
    public File backupEncrypted(String keyString, String password) {
        checkStoragePermissions(activity);
        PreferenceMethods.getEncryptedSharedPreferences(activity);
        Realm realm = Realm.getDefaultInstance();
        Log.d(TAG, "Realm DB Path = " + realm.getConfiguration().getPath());
        try {
            EXPORT_REALM_PATH.mkdirs();
            File file = new File(EXPORT_REALM_PATH, EXPORT_REALM_FILE_NAME);
            file.delete();
            // Base64.DEFAULT decoding tolerates the trailing newline that Base64.encodeToString
            // with DEFAULT adds, so keys produced by startRealm's encoding decode unchanged.
            final byte[] realmKey = Base64.decode(keyString, Base64.DEFAULT);
            // Logs only the decoded key's length, which should read 64 for a key Realm will
            // accept.
            Log.d("BackupEncrypted", "export keyString" + realmKey.length);
            realm.writeEncryptedCopyTo(file, realmKey);
            Toast.makeText(activity.getApplicationContext(), "Given password copied to clipboard", Toast.LENGTH_LONG).show();
            Log.d(TAG, "Given password copied to clipboard");
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity.getApplicationContext(), "Error exporting database", Toast.LENGTH_LONG).show();
        } finally {
            realm.close();
        }
        return null;
    }

    /**
     * Streams the file at oldFilePath into the app files directory under outFileName, replacing
     * any existing file. It returns the new absolute path, or null when opening, reading or
     * writing throws an IOException.
     */
    private String copyBundledRealmFile(String oldFilePath, String outFileName) {
        try {
            File file = new File(activity.getApplicationContext().getFilesDir(), outFileName);
            FileOutputStream outputStream = new FileOutputStream(file);
            FileInputStream inputStream = new FileInputStream(new File(oldFilePath));
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream and 0 is impossible with a non-empty buffer, so the
            // loop copies whole chunks of up to 1024 bytes until the source is exhausted.
            while ((len = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces the app's default.realm with the given file, going through a copy in the cache
     * directory. Returns true only when the final copy into the files directory succeeds.
     */
    public boolean restore(File file) {
        try {
            File newFile = new File(activity.getCacheDir(), file.getName());
            try {
                // REPLACE_EXISTING lets a second restore of a file with the same name overwrite
                // the earlier cache copy.
                Files.copy(file.toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                System.out.println("Temporary File Created");
            } catch (IOException e) {
                System.out.println(e.getMessage());

            }
            Uri uri = Uri.fromFile(newFile);
            checkStoragePermissions(activity);
            // For a file URI, getPath gives back the absolute cache path, which is what
            // copyBundledRealmFile expects.
            String oldFilePath = uri.getPath();
            Log.d(TAG, "oldFilePath = " + oldFilePath);
            // Only the null return is checked; any other exception from this block is caught below
            // and also yields false.
            if (copyBundledRealmFile(oldFilePath, IMPORT_REALM_FILE_NAME) == null) {
                return false;
            }
            Log.d(TAG, "Data restore is done");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Merges an external Realm file into the default Realm. With an Intent, the file is read from
     * its content URI and keyString is treated as Base64; with a null Intent, the key array itself
     * holds the file bytes and keyString's raw bytes are the key. A null keyString means the file
     * is opened unencrypted. Returns true only if every table copies and both commits succeed.
     */
    public static boolean importDB(Context context, boolean replace, Intent data, String keyString, byte[] key) {
        try {
            InputStream inputStream;
            if(data!=null) {
                inputStream = context.getContentResolver().openInputStream(data.getData());
            }else{
                inputStream = new ByteArrayInputStream(key);
            }
            // Written into the files directory because Realm resolves a configuration name such as
            // temp.realm against that directory, which is how the configurations below find this
            // file.
            File file = new File(context.getFilesDir() + "/temp.realm");
            // Clearing any earlier temp file and writing a fresh one means the same name can be
            // reused on each import.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            try (FileOutputStream fileOutputStream =
                         new FileOutputStream(file)) {
                byte[] buffer = new byte[1024 * 4];
                int read;
                // Copies in 4096-byte chunks until read returns -1. An empty source leaves an
                // empty temp.realm, which Realm will then open as a new, empty file.
                while ((read = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, read);
                }
                fileOutputStream.flush();
            }
            // The cache copy is not read later in this method, but a failure to make it still
            // aborts the import with false.
            File newFile = new File(context.getCacheDir(), file.getName());
            try {
                Files.copy(file.toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                Log.d(TAG, "Temporary File Created");
            } catch (IOException e) {
                System.out.println(e.getMessage());
                return false;
            }
            SharedPreferences sharedPreferences = PreferenceMethods.getEncryptedSharedPreferences(context);
            // Gives a thread that has no Looper one before any Realm instance is opened on it; a
            // thread that already has one is left as is.
            if (Looper.myLooper() == null)
                Looper.prepare();
            // In replace mode the existing default database is deleted first, so the merge below
            // fills an empty database instead of updating the existing rows.
            if (replace) {
                deleteRealm(context, sharedPreferences);
            }
            // Reinstalls the encrypted default configuration. This matters after deleteRealm,
            // whose default configuration carries no schema version.
            startRealm(context,sharedPreferences);
            RealmConfiguration realmConfiguration;
            if (keyString != null) {
                // For example, an 88-character Base64 keyString from a picked file decodes to 64
                // bytes. On the byte-array path, a 64-character ASCII keyString becomes 64 bytes
                // directly.
                final byte[] realmKey = data!=null?Base64.decode(keyString, Base64.DEFAULT):keyString.getBytes();
                RealmConfiguration config = new RealmConfiguration.Builder()
                        .name("temp.realm")
                        .encryptionKey(realmKey)
                        .schemaVersion(CURRENT_SCHEMA_VERSION)
                        .migration(new AutoMigration())
                        .build();
                // Opening the file dynamically only reads and logs its stored version beside
                // CURRENT_SCHEMA_VERSION. It is closed before the typed instance is opened with
                // the same settings.
                DynamicRealm realm = DynamicRealm.getInstance(config);
                Log.e("DynamicRealm","Given Realm version: " + realm.getVersion() + " Current Realm Version: " + CURRENT_SCHEMA_VERSION);
                realm.close();
                // A typed Realm at CURRENT_SCHEMA_VERSION with AutoMigration, so an older backup
                // is migrated when it is opened in the getInstance call below.
                realmConfiguration = new RealmConfiguration.Builder()
                        .encryptionKey(realmKey)
                        .name("temp.realm")
                        .schemaVersion(CURRENT_SCHEMA_VERSION)
                        .migration(new AutoMigration())
                        .build();
            } else {
                // Unencrypted branch: identical to the one above minus the encryption key, for
                // backups written without a key.
                RealmConfiguration config = new RealmConfiguration.Builder()
                        .name("temp.realm")
                        .schemaVersion(CURRENT_SCHEMA_VERSION)
                        .migration(new AutoMigration())
                        .build();
                DynamicRealm realm = DynamicRealm.getInstance(config);
                Log.e("DynamicRealm","Given Realm version: " + realm.getVersion() + " Current Realm Version: " + CURRENT_SCHEMA_VERSION);
                realm.close();
                realmConfiguration = new RealmConfiguration.Builder()
                        .name("temp.realm")
                        .schemaVersion(CURRENT_SCHEMA_VERSION)
                        .migration(new AutoMigration())
                        .build();
            }
            // Both instances are opened outside the inner try, so a failure here goes to the outer
            // catch with the "Unable to add to / replace database" message instead of the
            // import-error toast.
            Realm defaultRealm = Realm.getDefaultInstance();
            Realm tempRealm = Realm.getInstance(realmConfiguration);
            boolean complete = true;
            try {
                // Both transactions are open for the whole copy. All writes into the default Realm
                // become visible together at the single commit below.
                defaultRealm.beginTransaction();
                tempRealm.beginTransaction();

                // A failed copy doesn't stop the other tables, but the import is then reported as
                // failed
                try {
                    try {
                        // copyToRealmOrUpdate inserts new rows and updates rows whose primary key
                        // already exists. CHECK_SAME_VALUES_BEFORE_SET skips fields whose values
                        // are unchanged. A class without a primary key makes this throw, which
                        // marks the import incomplete without stopping the remaining tables.
                        RealmResults<DomainApps> result = tempRealm.where(DomainApps.class).findAll();
                        for (int i = 0; i < result.size(); i++) {
                            defaultRealm.copyToRealmOrUpdate(Objects.requireNonNull(result.get(i)), CHECK_SAME_VALUES_BEFORE_SET);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        complete = false;
                    }

                    try {
                        RealmResults<DomainCounter> result = tempRealm.where(DomainCounter.class).findAll();
                        for (int i = 0; i < result.size(); i++) {
                            defaultRealm.copyToRealmOrUpdate(Objects.requireNonNull(result.get(i)), CHECK_SAME_VALUES_BEFORE_SET);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        complete = false;
                    }

                    try {
                        RealmResults<DomainHealth> result = tempRealm.where(DomainHealth.class).findAll();
                        for (int i = 0; i < result.size(); i++) {
                            defaultRealm.copyToRealmOrUpdate(Objects.requireNonNull(result.get(i)), CHECK_SAME_VALUES_BEFORE_SET);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        complete = false;
                    }

                    try {
                        RealmResults<DomainLocation> result = tempRealm.where(DomainLocation.class).findAll();
                        for (int i = 0; i < result.size(); i++) {
                            defaultRealm.copyToRealmOrUpdate(Objects.requireNonNull(result.get(i)), CHECK_SAME_VALUES_BEFORE_SET);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        complete = false;
                    }

                    try {
                        RealmResults<DomainRoute> result = tempRealm.where(DomainRoute.class).findAll();
                        for (int i = 0; i < result.size(); i++) {
                            defaultRealm.copyToRealmOrUpdate(Objects.requireNonNull(result.get(i)), CHECK_SAME_VALUES_BEFORE_SET);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        complete = false;
                    }

                    // ScreenTime rows are imported as stored; no source value is assigned to them
                    // in addSources.
                    try {
                        RealmResults<ScreenTime> result = tempRealm.where(ScreenTime.class).findAll();
                        for (int i = 0; i < result.size(); i++) {
                            defaultRealm.copyToRealmOrUpdate(Objects.requireNonNull(result.get(i)), CHECK_SAME_VALUES_BEFORE_SET);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        complete = false;
                    }

                    try {
                        RealmResults<DomainPhoneActivity> result = tempRealm.where(DomainPhoneActivity.class).findAll();
                        for (int i = 0; i < result.size(); i++) {
                            defaultRealm.copyToRealmOrUpdate(Objects.requireNonNull(result.get(i)), CHECK_SAME_VALUES_BEFORE_SET);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        complete = false;
                    }

                    try {
                        RealmResults<DomainTravelMode> result = tempRealm.where(DomainTravelMode.class).findAll();
                        for (int i = 0; i < result.size(); i++) {
                            defaultRealm.copyToRealmOrUpdate(Objects.requireNonNull(result.get(i)), CHECK_SAME_VALUES_BEFORE_SET);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        complete = false;
                    }

                    try {
                        RealmResults<DomainSummaryCalories> result = tempRealm.where(DomainSummaryCalories.class).findAll();
                        for (int i = 0; i < result.size(); i++) {
                            defaultRealm.copyToRealmOrUpdate(Objects.requireNonNull(result.get(i)), CHECK_SAME_VALUES_BEFORE_SET);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        complete = false;
                    }

                    try {
                        RealmResults<DomainSummarySteps> result = tempRealm.where(DomainSummarySteps.class).findAll();
                        for (int i = 0; i < result.size(); i++) {
                            defaultRealm.copyToRealmOrUpdate(Objects.requireNonNull(result.get(i)), CHECK_SAME_VALUES_BEFORE_SET);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        complete = false;
                    }

                    try {
                        RealmResults<DomainSummarySleep> result = tempRealm.where(DomainSummarySleep.class).findAll();
                        for (int i = 0; i < result.size(); i++) {
                            defaultRealm.copyToRealmOrUpdate(Objects.requireNonNull(result.get(i)), CHECK_SAME_VALUES_BEFORE_SET);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        complete = false;
                    }

                    try {
                        RealmResults<DomainSummaryHeartRate> result = tempRealm.where(DomainSummaryHeartRate.class).findAll();
                        for (int i = 0; i < result.size(); i++) {
                            defaultRealm.copyToRealmOrUpdate(Objects.requireNonNull(result.get(i)), CHECK_SAME_VALUES_BEFORE_SET);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        complete = false;
                    }

                    try {
                        RealmResults<DomainSummaryScreenTime> result = tempRealm.where(DomainSummaryScreenTime.class).findAll();
                        for (int i = 0; i < result.size(); i++) {
                            defaultRealm.copyToRealmOrUpdate(Objects.requireNonNull(result.get(i)), CHECK_SAME_VALUES_BEFORE_SET);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        complete = false;
                    }

                    try {
                        RealmResults<DomainSummaryAppUsage> result = tempRealm.where(DomainSummaryAppUsage.class).findAll();
                        for (int i = 0; i < result.size(); i++) {
                            defaultRealm.copyToRealmOrUpdate(Objects.requireNonNull(result.get(i)), CHECK_SAME_VALUES_BEFORE_SET);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        complete = false;
                    }

                    // DomainSummaryWeight is copied here but is not one of the classes addSources
                    // updates.
                    try {
                        RealmResults<DomainSummaryWeight> result = tempRealm.where(DomainSummaryWeight.class).findAll();
                        for (int i = 0; i < result.size(); i++) {
                            defaultRealm.copyToRealmOrUpdate(Objects.requireNonNull(result.get(i)), CHECK_SAME_VALUES_BEFORE_SET);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        complete = false;
                    }

                    try {
                        RealmResults<DomainGoal> result = tempRealm.where(DomainGoal.class).findAll();
                        for (int i = 0; i < result.size(); i++) {
                            defaultRealm.copyToRealmOrUpdate(Objects.requireNonNull(result.get(i)), CHECK_SAME_VALUES_BEFORE_SET);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        complete = false;
                    }

                    try {
                        RealmResults<DomainPreferences> result = tempRealm.where(DomainPreferences.class).findAll();
                        for (int i = 0; i < result.size(); i++) {
                            defaultRealm.copyToRealmOrUpdate(Objects.requireNonNull(result.get(i)), CHECK_SAME_VALUES_BEFORE_SET);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        complete = false;
                    }

                    try {
                        RealmResults<DomainFitnessChallenge> result = tempRealm.where(DomainFitnessChallenge.class).findAll();
                        for (int i = 0; i < result.size(); i++) {
                            defaultRealm.copyToRealmOrUpdate(Objects.requireNonNull(result.get(i)), CHECK_SAME_VALUES_BEFORE_SET);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        complete = false;
                    }

                    try {
                        RealmResults<DomainProgramMetaData> result = tempRealm.where(DomainProgramMetaData.class).findAll();
                        for (int i = 0; i < result.size(); i++) {
                            defaultRealm.copyToRealmOrUpdate(Objects.requireNonNull(result.get(i)), CHECK_SAME_VALUES_BEFORE_SET);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        complete = false;
                    }
                    // The default Realm is committed even when some tables failed above, so rows
                    // already copied stay in the database while the method still returns false.
                    defaultRealm.commitTransaction();
                    tempRealm.commitTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                    complete = false;
                }
                // Turns any table or commit failure into an exception, so the shared catch below
                // shows the error toast and returns false.
                if (!complete) {
                    throw new IOException("Import incomplete");
                }
                // The cast throws ClassCastException when the context is not an Activity; the
                // catch then logs the same message instead of showing a toast.
                try {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText((Activity) context, "Import Complete", Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (Exception e) {
                    Log.d(TAG, "Import Complete");
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText((Activity) context, "Error occurred while importing", Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (Exception ee) {
                    Log.d(TAG, "Error occurred while importing");
                }
                return false;
            } finally {
                // Both instances are closed whether the import succeeded or not. temp.realm itself
                // stays on disk until the next import deletes it.
                defaultRealm.close();
                tempRealm.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                String replaceString = " add to ";
                if (replace) {
                    replaceString = " replace ";
                }
                String finalReplaceString = replaceString;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText((Activity) context, "Unable to" + finalReplaceString + "database", Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception ee) {
                String replaceString = " add to ";
                if (replace) {
                    replaceString = " replace ";
                }
                Log.d(TAG, "Unable to" + replaceString + "database");
            }
            return false;
        }
    }

    /**
     * Copies Downloads/Atlys.realm, the file backup writes, over the app's default.realm. The copy
     * result is not checked before the completion log line.
     */
    public void restoreold() {
        checkStoragePermissions(activity);
        String oldFilePath = EXPORT_REALM_PATH + "/" + EXPORT_REALM_FILE_NAME;
        Log.d(TAG, "oldFilePath = " + oldFilePath);
        copyBundledRealmFile(oldFilePath, IMPORT_REALM_FILE_NAME);
        Log.d(TAG, "Data restore is done");
    }

    /**
     * Stamps a source constant on every row of each listed class in the default Realm, inside one
     * transaction. Each class gets a fixed value, for example SOURCE_SENSOR for apps and routes
     * and SOURCE_EXTERNAL for health and summary rows. It returns false only when beginTransaction
     * throws; per-class and commit errors are printed and the result is still true.
     */
    public static boolean addSources(final Context context){
        Realm realm = Realm.getDefaultInstance();
        try {

            realm.beginTransaction();

            // Update failures are only logged; the import is still reported as complete
            try {

                try {

                    // The query has no filter, so changing source inside the loop does not shrink
                    // the live RealmResults while it is being iterated.
                    RealmResults<DomainApps> result = realm.where(DomainApps.class).findAll();

                    for (int i = 0; i < result.size(); i++) {

                        result.get(i).setSource(Constants.SOURCE_SENSOR);
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

                try {

                    RealmResults<DomainCounter> result = realm.where(DomainCounter.class).findAll();

                    for (int i = 0; i < result.size(); i++) {

                        // Counters are the only class here that is stamped with SOURCE_USER.
                        result.get(i).setSource(Constants.SOURCE_USER);
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

                try {

                    RealmResults<DomainHealth> result = realm.where(DomainHealth.class).findAll();

                    for (int i = 0; i < result.size(); i++) {

                        result.get(i).setSource(Constants.SOURCE_EXTERNAL);
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

                try {

                    RealmResults<DomainLocation> result = realm.where(DomainLocation.class).findAll();

                    for (int i = 0; i < result.size(); i++) {

                        result.get(i).setSource(Constants.SOURCE_SENSOR);
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

                try {

                    RealmResults<DomainRoute> result = realm.where(DomainRoute.class).findAll();

                    for (int i = 0; i < result.size(); i++) {

                        result.get(i).setSource(Constants.SOURCE_SENSOR);
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

                try {

                    RealmResults<DomainPhoneActivity> result = realm.where(DomainPhoneActivity.class).findAll();

                    for (int i = 0; i < result.size(); i++) {

                        result.get(i).setSource(Constants.SOURCE_SENSOR);
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

                try {

                    RealmResults<DomainTravelMode> result = realm.where(DomainTravelMode.class).findAll();

                    for (int i = 0; i < result.size(); i++) {

                        result.get(i).setSource(Constants.SOURCE_SENSOR);
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

                try {

                    RealmResults<DomainSummaryCalories> result = realm.where(DomainSummaryCalories.class).findAll();

                    for (int i = 0; i < result.size(); i++) {

                        result.get(i).setSource(Constants.SOURCE_EXTERNAL);
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

                try {

                    RealmResults<DomainSummarySteps> result = realm.where(DomainSummarySteps.class).findAll();

                    for (int i = 0; i < result.size(); i++) {

                        result.get(i).setSource(Constants.SOURCE_EXTERNAL);
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

                try {

                    RealmResults<DomainSummarySleep> result = realm.where(DomainSummarySleep.class).findAll();

                    for (int i = 0; i < result.size(); i++) {

                        result.get(i).setSource(Constants.SOURCE_EXTERNAL);
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

                try {

                    RealmResults<DomainSummaryHeartRate> result = realm.where(DomainSummaryHeartRate.class).findAll();

                    for (int i = 0; i < result.size(); i++) {

                        result.get(i).setSource(Constants.SOURCE_EXTERNAL);
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

                try {

                    RealmResults<DomainSummaryScreenTime> result = realm.where(DomainSummaryScreenTime.class).findAll();

                    for (int i = 0; i < result.size(); i++) {

                        result.get(i).setSource(Constants.SOURCE_SENSOR);
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

                try {

                    RealmResults<DomainSummaryAppUsage> result = realm.where(DomainSummaryAppUsage.class).findAll();

                    for (int i = 0; i < result.size(); i++) {

                        result.get(i).setSource(Constants.SOURCE_SENSOR);
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

                try {

                    RealmResults<DomainGoal> result = realm.where(DomainGoal.class).findAll();

                    for (int i = 0; i < result.size(); i++) {

                        result.get(i).setSource(Constants.SOURCE_EXTERNAL);
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

                try {

                    RealmResults<DomainPreferences> result = realm.where(DomainPreferences.class).findAll();

                    for (int i = 0; i < result.size(); i++) {

                        result.get(i).setSource(Constants.SOURCE_SENSOR);
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

                try {

                    RealmResults<DomainFitnessChallenge> result = realm.where(DomainFitnessChallenge.class).findAll();

                    for (int i = 0; i < result.size(); i++) {

                        result.get(i).setSource(Constants.SOURCE_EXTERNAL);
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

                try {

                    RealmResults<DomainProgramMetaData> result = realm.where(DomainProgramMetaData.class).findAll();

                    for (int i = 0; i < result.size(); i++) {

                        result.get(i).setSource(Constants.SOURCE_SENSOR);
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

                // If this commit throws, the catch only prints it, and the method still reports
                // "Import Complete" and returns true.
                realm.commitTransaction();

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText((Activity) context, "Import Complete", Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception e) {
                Log.d(TAG, "Import Complete");
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText((Activity) context, "Error occurred while importing", Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception ee) {
                Log.d(TAG, "Error occurred while importing");
            }
            return false;
        } finally {
            realm.close();
        }
    }

    /**
     * Converts each DomainUsageStats row into a new DomainApps row, copying package name, first
     * and last timestamps and foreground time. Source rows are kept. Every row gets a fresh random
     * UUID as its primary key, so running this twice creates a second set of duplicates instead of
     * updating the first.
     */
    public static void usageStatsToAppsMigration(){
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            RealmResults<DomainUsageStats> usageStats = realm.where(DomainUsageStats.class).findAll();
            for (int i = 0; i < usageStats.size(); i++) {
                // A fresh UUID per row keeps createObject from colliding with an existing primary
                // key.
                String rndStr = UUID.randomUUID().toString();
                DomainApps domain = realm.createObject(DomainApps.class, rndStr);
                domain.setName(Objects.requireNonNull(usageStats.get(i)).getPackageName());
                domain.setStart(Objects.requireNonNull(usageStats.get(i)).getFirstTimeStamp());
                domain.setEnd(Objects.requireNonNull(usageStats.get(i)).getLastTimeStamp());
                domain.setDuration(Objects.requireNonNull(usageStats.get(i)).getTotalTimeInForeground());
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }
    }

    /**
     * Converts each ScreenTime row into a new DomainPhoneActivity row with a random UUID key. Open
     * and close are both set to the row's date and duration to its screen time, so each converted
     * entry is a zero-width interval carrying a duration. Source rows are kept, and repeat runs
     * duplicate.
     */
    public static void screenTimeToPhoneMigration(){
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            RealmResults<ScreenTime> usageStats = realm.where(ScreenTime.class).findAll();
            for (int i = 0; i < usageStats.size(); i++) {
                String rndStr = UUID.randomUUID().toString();
                DomainPhoneActivity domain = realm.createObject(DomainPhoneActivity.class, rndStr);
                domain.setOpen(Objects.requireNonNull(usageStats.get(i)).getDate());
                domain.setClose(Objects.requireNonNull(usageStats.get(i)).getDate());
                domain.setDuration(Objects.requireNonNull(usageStats.get(i)).getScreenTime());
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }
    }

    /**
     * Initialises Realm and installs the encrypted default configuration. It returns true only
     * when AutoMigration.migrationFlag was set, after running addSources and clearing the flag.
     */
    public static boolean startRealm(Context context, SharedPreferences sharedPreferences) {
        // Realm stuff
        Realm.init(context);
        // A fresh random key is generated on every call, but it is used only as the fallback when
        // no key is stored yet.
        String keyString = Base64.encodeToString(PreferenceMethods.randomSeedBytes(), Base64.DEFAULT);
        String encoded = sharedPreferences.getString(Constants.REALM_PASSWORD, keyString);
        final byte[] encodedKey;
        try {
            // Equality means nothing was stored, so the new key is saved. For example, on first
            // launch getString returns the fallback and it is persisted; on later launches the
            // stored key differs from the new random one and is left unchanged.
            if (encoded.equals(keyString)) {
                sharedPreferences.edit().putString(Constants.REALM_PASSWORD, encoded).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same stored Base64 string is decoded on every launch, so the database is always
        // opened with the key saved the first time.
        encodedKey = Base64.decode(encoded, Base64.DEFAULT);
        // The RealmConfiguration is created using the builder pattern.
        realmConfiguration = new RealmConfiguration.Builder()
                .encryptionKey(encodedKey)
                .schemaVersion(CURRENT_SCHEMA_VERSION)
                .modules(Realm.getDefaultModule())
                .migration(new AutoMigration())
                .build();

        // Only stores the configuration; no file is opened until a later getDefaultInstance call,
        // such as the one inside addSources.
        Realm.setDefaultConfiguration(realmConfiguration);

        // The flag is read here and reset to false below after addSources, so the source stamping
        // runs once per time the flag is set.
        if (AutoMigration.migrationFlag) {
            try {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the UI thread so the message can be shown even when startRealm
                        // runs on a background thread, as importDB may.
                        Message.message(context, "Database schema has changed. Please wait for migration");
                    }
                });
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            try {
                // Runs addSources under the default configuration installed just above.
                addSources(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Message.message(context, "Migration complete");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("AutoMigration", "Database schema has changed. Migration complete");
            AutoMigration.migrationFlag = false;
            return true;
        }
        return false;
    }

    /**
     * Deletes the default Realm file encrypted with the stored key and installs that configuration
     * as the default. Returns false when the deletion throws, for example because Realm refuses to
     * delete a file that still has open instances.
     */
    public static boolean deleteRealm(Context context, SharedPreferences sharedPreferences) {
        try {
            Realm.init(context);
            // Same key lookup as startRealm, but the resolved key is written back unconditionally;
            // writing back an existing key leaves it unchanged.
            String keyString = Base64.encodeToString(PreferenceMethods.randomSeedBytes(), Base64.DEFAULT);
            String encoded = sharedPreferences.getString(Constants.REALM_PASSWORD, keyString);
            sharedPreferences.edit().putString(Constants.REALM_PASSWORD, encoded).apply();
            final byte[] encodedKey = Base64.decode(encoded, Base64.DEFAULT);
            // No name is set, so this targets Realm's default file, default.realm. No schema
            // version is set either, which is why importDB calls startRealm right after this.
            RealmConfiguration config = new RealmConfiguration.Builder()
                    .encryptionKey(encodedKey)
                    .migration(new AutoMigration())
                    .build();
            try {
                Realm.deleteRealm(config);
                Realm.setDefaultConfiguration(config);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
