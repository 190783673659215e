/*
 * Robolectric tests for moving data in and out: CSV import into one table, encrypted and plain
 * database backups with replace or add restores, the all-tables zip, and the password hash helper.
 * setUp launches the data-sets hub, grants storage permissions and opens Realm. The export and
 * restore helpers then drive their screens from the hub's menu and wait for the share sheet or the
 * closing toast. Rows are seeded and counted through BasicRealm.
 */
package ca.fenvomex.atlys.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.dao.BasicRealm;
import ca.fenvomex.atlys.data.dao.RealmBackupRestore;
import ca.fenvomex.atlys.data.model.DomainCounter;
import ca.fenvomex.atlys.data.model.DomainPhoneActivity;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.worker.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CSV import into a table, database backup and restore, the zip export, the hash helper. */
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {
    /**
     * A 64-character hex key, the same form as the 64-character hash the password helper produces.
     */
    private static final String KEY = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Launched before each test; every export, import and table screen is reached from this hub's
     * menu.
     */
    private DataSetsActivity hub;

    @Before
    public void setUp() throws Exception {
        hub = Ui.launchDataSets();
        // Storage permissions let the export write its file and the import read the picked one.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Realm has to be open before BasicRealm can insert, delete or list rows.
        RealmBackupRestore.startRealm(app, PreferenceMethods.getEncryptedSharedPreferences(app));
    }

    /**
     * Inserts a counter with count 3 and the current time, and returns it so that a test can later
     * delete it by id.
     */
    private static DomainCounter counter(String label) {
        DomainCounter counter = new DomainCounter();
        counter.setLabel(label);
        counter.setCount(3);
        counter.setTimestamp(new Date());
        BasicRealm.basicInsertSync(counter);
        return counter;
    }

    /** Export screen: data choice, password, export button; returns the file handed to the share sheet. */
    private File export(int data, String password) throws Exception {
        ExportDatabaseActivity export = Ui.fromHubMenu(hub, "Export Database", ExportDatabaseActivity.class);
        ((Spinner) export.findViewById(R.id.spinnerExportDatabaseData)).setSelection(data);
        // Idling delivers the spinner selection before the password is typed and the export is
        // clicked. Data 0 gives the database backup and 1 gives the tables zip.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) export.findViewById(R.id.editTextExportDatabasePassword)).setText(password);
        export.findViewById(R.id.btnExportDatabase).performClick();
        // The share sheet is recorded only after the export finishes, so the test waits for it
        // before reading it.
        Host.await(() -> shadowOf(export).peekNextStartedActivity() != null);
        Intent share = shadowOf(export).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The stream Uri is a file Uri here, so its path is the exported file on disk.
        return new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    /** Restore screen: password, action, then the picked file starts the import; returns its toast. */
    private String restore(File backup, String password, int action) throws Exception {
        ImportDatabaseActivity restore = Ui.fromHubMenu(hub, "Import Database", ImportDatabaseActivity.class);
        ((EditText) restore.findViewById(R.id.editTextImportDatabasePassword)).setText(password);
        ((Spinner) restore.findViewById(R.id.spinnerImportDatabaseAction)).setSelection(action);
        // Clearing earlier toasts keeps an old message from satisfying the wait below.
        ShadowToast.reset();
        restore.findViewById(R.id.txtImportDatabaseSelectFile).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(restore).getNextStartedActivityForResult();
        // Delivering the picked file as a successful picker result is what starts the import.
        shadowOf(restore).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        Host.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void csvFileIsImportedIntoTheChosenTable() throws Exception {
        File csv = new File(app.getCacheDir(), "picked.csv");
        // A time one hour back, written with Date.toString, fills every date column of both rows.
        String when = new Date(System.currentTimeMillis() - 3_600_000).toString();
        try (FileWriter out = new FileWriter(csv)) {
            out.write("id,open,close,duration,edit,insert,source\n"
                    + "a," + when + "," + when + ",60000," + when + "," + when + ",User\n"
                    + "b," + when + "," + when + ",120000," + when + "," + when + ",User\n");
        }
        RawDataBrowserActivity table = Ui.openTable(hub, "Screen Time");
        shadowOf(table).clickMenuItem(R.id.navigation_share);
        Ui.clickPopupItem("Import Data Set");
        ImportDataSetActivity activity = Robolectric.buildActivity(ImportDataSetActivity.class,
                Ui.next(table, ImportDataSetActivity.class)).setup().get();
        activity.findViewById(R.id.btnImportUpload).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The CSV picker is started for a result with request code 21.
        assertEquals(21, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));

        // Both CSV rows must land in DomainPhoneActivity, the Screen Time table, and then the
        // success toast must appear.
        Host.await(() -> BasicRealm.getClassArrayList(DomainPhoneActivity.class).size() == 2);
        Host.await(() -> "CSV added to Selected Table".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void encryptedBackupReplacesTheDatabase() throws Exception {
        DomainCounter coffee = counter("Coffee");
        // The backup holds only Coffee. Coffee is then deleted and Tea added, so a replace (action
        // 1) has to leave Coffee as the only row.
        File backup = export(0, KEY);
        BasicRealm.delete(coffee.getId(), DomainCounter.class);
        counter("Tea");

        assertEquals("Import Complete", restore(backup, KEY, 1));
        assertEquals(1, BasicRealm.getClassArrayList(DomainCounter.class).size());
        assertEquals("Coffee", BasicRealm.getClassArrayList(DomainCounter.class).get(0).getLabel());
    }

    @Test
    public void wrongBackupKeyLeavesTheDatabaseAsItWas() throws Exception {
        counter("Coffee");
        // The backup holds Coffee alone, and Tea is added after it, so a failed restore has to
        // leave both rows.
        File backup = export(0, KEY);
        counter("Tea");

        // differs from the right key only in its last characters (the key's second half)
        assertEquals("Import Incomplete", restore(backup, KEY.substring(0, 62) + "00", 0));
        assertEquals(2, BasicRealm.getClassArrayList(DomainCounter.class).size());
    }

    @Test
    public void backupWithoutKeyIsAddedToTheDatabase() throws Exception {
        DomainCounter coffee = counter("Coffee");
        // An empty password gives an unencrypted backup. Restoring it with action 0 adds Coffee
        // back next to Tea, giving 2 rows.
        File backup = export(0, "");
        BasicRealm.delete(coffee.getId(), DomainCounter.class);
        counter("Tea");

        assertEquals("Import Complete", restore(backup, "", 0));
        assertEquals(2, BasicRealm.getClassArrayList(DomainCounter.class).size());
    }

    @Test
    public void allTablesAreExportedAsOneZip() throws Exception {
        counter("Coffee");
        // Data choice 1 exports every table, one entry per table, into a zip with a fixed name.
        File zip = export(1, "");
        assertEquals("AtlysTables.zip", zip.getName());
        try (ZipFile tables = new ZipFile(zip)) {
            assertEquals(17, tables.size());
        }
    }

    @Test
    public void passwordHelperGivesA64CharacterHashToCopy() {
        ImportDatabaseActivity activity = Ui.fromHubMenu(hub, "Import Database", ImportDatabaseActivity.class);
        // The password conversion menu item opens the helper as a dialog, the latest one shown.
        shadowOf(activity).clickMenuItem(R.id.navigation_password_conversion);
        android.app.Dialog overlay = ShadowDialog.getLatestDialog();
        ((EditText) overlay.findViewById(R.id.editTextPasswordConversion)).setText("correct horse");
        overlay.findViewById(R.id.btnPasswordConversionSubmit).performClick();
        overlay.findViewById(R.id.btnPasswordConversionCopy).performClick();

        String hash = ((TextView) overlay.findViewById(R.id.textViewPasswordConversionResult)).getText().toString();
        // The submit button writes the hash as 64 lowercase hex characters, and the copy button
        // puts the same text on the clipboard.
        assertTrue(hash.matches("[0-9a-f]{64}"));
        assertEquals(hash, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }
}
