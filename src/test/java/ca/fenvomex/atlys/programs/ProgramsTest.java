/*
 * Walks through the group-program screens: the setup choice between a new and an existing program,
 * starting a program as its creator, the invite screen, and joining with the invite code.
 * startProgram starts the database, runs ProgramStartActivity, and returns the intent for the
 * invite screen that it started. The invite carries a 64-character code and an encrypted code;
 * their concatenation is what the QR image and the clipboard hold and what the join screen
 * accepts. A join with a corrupted code stores nothing, and a correct one stores a second program
 * row with the same room ID.
 */
package ca.fenvomex.atlys.programs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.activities.DashboardActivity;
import ca.fenvomex.atlys.activities.InviteProgramActivity;
import ca.fenvomex.atlys.activities.ProgramJoinActivity;
import ca.fenvomex.atlys.activities.ProgramSetupActivity;
import ca.fenvomex.atlys.activities.ProgramStartActivity;
import ca.fenvomex.atlys.data.dao.RealmBackupRestore;
import ca.fenvomex.atlys.data.dao.RealmProgramMetaData;
import ca.fenvomex.atlys.data.model.DomainProgramMetaData;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.widgets.DashboardPages;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import io.realm.Realm;

/** Choose, start, invite and join a group program. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramsTest {

    /**
     * The name passed to every screen and used to look stored programs up.
     */
    private static final String PROGRAM = "Group Fitness Challenge";

    @Test
    public void setupOffersNewOrExistingProgram() {
        Intent in = new Intent().putExtra("name", PROGRAM);
        ProgramSetupActivity setup = Robolectric.buildActivity(ProgramSetupActivity.class, in).setup().get();
        // A new program leads to the start screen, which is given the same program name.
        setup.findViewById(R.id.btnProgramSetupNew).performClick();
        Intent next = shadowOf(setup).getNextStartedActivity();
        assertEquals(ProgramStartActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PROGRAM, next.getStringExtra("name"));
        setup.findViewById(R.id.btnProgramSetupExisting).performClick();
        next = shadowOf(setup).getNextStartedActivity();
        assertEquals(ProgramJoinActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Starts a program as its creator and returns the invite screen's intent. */
    private static Intent startProgram() {
        // The screens before this one (dashboard, program setup) have started the database.
        RealmBackupRestore.startRealm(RuntimeEnvironment.getApplication(),
                PreferenceMethods.getEncryptedSharedPreferences(RuntimeEnvironment.getApplication()));
        ProgramStartActivity start = Robolectric.buildActivity(ProgramStartActivity.class,
                new Intent().putExtra("name", PROGRAM)).setup().get();
        // Starting a program goes straight on to the invite screen, whose intent is returned.
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void startStoresTheProgramAndInvitesWithItsCode() throws Exception {
        Intent invite = startProgram();
        assertEquals(InviteProgramActivity.class.getName(), invite.getComponent().getClassName());
        String code = invite.getStringExtra("Code");
        // The plain code is 64 characters long, which is also where the encrypted part begins in
        // the joined string.
        assertEquals(64, code.length());
        List<DomainProgramMetaData> stored = new RealmProgramMetaData(RuntimeEnvironment.getApplication()).getProgramAll(PROGRAM);
        assertEquals(1, stored.size());
        // The encrypted code opens with the code and holds the stored program's room.
        String plain = ProgramStartActivity.decrypt(invite.getStringExtra("Encrypted Code"), code);
        assertTrue(plain.contains(stored.get(0).getRoomID()));
        // The creator's dashboard gets the program's card, from which it syncs.
        assertEquals(PROGRAM, new DashboardPages(RuntimeEnvironment.getApplication()).getDashboards().get(0).get(0).getName());
    }

    @Test
    public void inviteShowsTheCodeAsQrAndCopiesIt() throws Exception {
        Intent invite = startProgram();
        // Plain code followed by the encrypted code is the string that the QR image, the clipboard
        // and the join screen all use.
        String full = invite.getStringExtra("Code") + invite.getStringExtra("Encrypted Code");
        InviteProgramActivity activity = Robolectric.buildActivity(InviteProgramActivity.class, invite).setup().get();
        // The class's NATIVE graphics mode gives the bitmap real pixels, so the QR image can be
        // decoded.
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivInviteProgram)).getDrawable()).getBitmap();
        // Pixels are read row by row as ARGB ints, the layout RGBLuminanceSource expects.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // ZXing decodes the image back into text, which must equal the full code.
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(full, read);

        activity.findViewById(R.id.txtInviteProgramCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy action puts the full code on the clipboard as the first item.
        assertEquals(full, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void joinWithTheCodeStoresTheProgramAndOpensTheDashboard() {
        Intent invite = startProgram();
        String full = invite.getStringExtra("Code") + invite.getStringExtra("Encrypted Code");
        ProgramJoinActivity join = Robolectric.buildActivity(ProgramJoinActivity.class,
                new Intent().putExtra("name", PROGRAM)).setup().get();

        // A code that doesn't decrypt stores nothing.
        ((EditText) join.findViewById(R.id.editJoinProgramCode)).setText(full.replace(full.charAt(70), full.charAt(70) == 'A' ? 'B' : 'A'));
        join.findViewById(R.id.btnJoinProgramOk).performClick();
        // Only the creator's program is stored, so the corrupted code added nothing.
        assertEquals(1, new RealmProgramMetaData(join).getProgramAll(PROGRAM).size());

        ((EditText) join.findViewById(R.id.editJoinProgramCode)).setText(full);
        join.findViewById(R.id.btnJoinProgramOk).performClick();
        List<DomainProgramMetaData> stored = new RealmProgramMetaData(join).getProgramAll(PROGRAM);
        // The correct code adds the joined program, which has the creator's room ID.
        assertEquals(2, stored.size());
        assertEquals(stored.get(0).getRoomID(), stored.get(1).getRoomID());
        // A successful join opens the dashboard.
        Intent dashboard = shadowOf(join).getNextStartedActivity();
        assertNotNull(dashboard);
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
    }
}
