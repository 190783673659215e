/*
 * onCreate does all its work and finishes before showing anything: it builds the program's JSON
 * value from random hex parts, stores it as the creator's row, adds the program's card to
 * dashboard page 0 and passes the encrypted value to the invite screen. decrypt reverses encrypt
 * given the same key, and inputValueToDomainProgramMetaData with creator false builds a joining
 * member's row from the result. randomHex supplies key, room and nickname parts, and hexToBytes
 * turns the key back into bytes.
 */
package ca.fenvomex.atlys.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import ca.fenvomex.atlys.data.dao.BasicRealm;
import ca.fenvomex.atlys.data.model.DomainProgramMetaData;
import ca.fenvomex.atlys.data.utils.Message;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.widgets.DashboardPages;
import ca.fenvomex.atlys.widgets.Widget;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Date;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import io.realm.RealmList;

/**
 * Starts a new program (extra "name"): the program is stored, its card added to the first
 * dashboard page, and its invite is shown by
 * InviteProgramActivity with the 64-character key ("Code") and the program encrypted with it
 * ("Encrypted Code"). A joining peer types or scans Code + Encrypted Code.
 */
public class ProgramStartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("name");
        // 32 random bytes give 64 hex characters, which hexToBytes turns back into a 32-byte
        // AES-256 key.
        String code = randomHex(32);

        JsonObject value = new JsonObject();
        value.addProperty("programName", name);
        value.addProperty("roomID", randomHex(32));
        value.addProperty("code", code);
        // randomHex(2) gives four hex characters, so a nickname looks like "Member 3fa0".
        value.addProperty("user", "Member " + randomHex(2));
        value.addProperty("start", new Date().getTime());
        try {
            String input = value.toString();
            if (BasicRealm.basicInsertSync(inputValueToDomainProgramMetaData(input, true))) {
                // The creator gets the program's card on page 0, as a joining member does.
                DashboardPages pages = new DashboardPages(this);
                for (Widget widget : pages.getAllWidget()) {
                    // Widgets are matched to the program by name; one that findWidgetByName
                    // reports on page 0 is not added again.
                    if (widget.getName().equals(name) && !pages.findWidgetByName(0, widget)) {
                        pages.addWidgetToDashboard(0, widget);
                    }
                }
                Intent intent = new Intent(this, InviteProgramActivity.class);
                intent.putExtra("Code", code);
                // The plain value contains the key itself, and the key is passed beside it as the
                // Code extra.
                intent.putExtra("Encrypted Code", encrypt(input, code));
                startActivity(intent);
            } else {
                Message.message(this, "Error saving program");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message.message(this, "Error creating program");
        }
        // Runs on every path, so this activity never stays on the back stack behind the invite or
        // an error message.
        finish();
    }

    /**
     * Encrypts with AES-256-GCM under the 64 hex character key; the result is Base64 of the
     * 12-byte IV followed by the cipher text.
     */
    public static String encrypt(String plain, String keyPart) throws Exception {
        byte[] iv = new byte[12];
        // A fresh random IV on each call, so the same value encrypts differently every time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hexToBytes(keyPart), "AES"), new GCMParameterSpec(128, iv));
        // doFinal appends the 16-byte tag: a 100-byte value gives 116 bytes, 128 with the IV, and
        // 172 Base64 characters.
        byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * Reverses encrypt; a wrong key or altered text throws.
     */
    public static String decrypt(String cipherPart, String keyPart) throws Exception {
        byte[] in = Base64.decode(cipherPart.trim(), Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The first 12 bytes are the IV as encrypt wrote them; the rest is cipher text plus tag,
        // checked by doFinal.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hexToBytes(keyPart), "AES"), new GCMParameterSpec(128, in, 0, 12));
        return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
    }

    /**
     * Turns the program's plain value into the row to store. The creator keeps the nickname of
     * the value; a joining member gets a nickname of its own, added to the program's nicknames.
     */
    public static DomainProgramMetaData inputValueToDomainProgramMetaData(String value, boolean creator) {
        // A value missing any of the five keys makes get return null and the following getAs call
        // throw.
        JsonObject json = new Gson().fromJson(value, JsonObject.class);
        DomainProgramMetaData program = new DomainProgramMetaData();
        // A new id on every call, so the creator's and each member's row for one program differ in
        // id but share roomID and code.
        program.setId(UUID.randomUUID().toString());
        program.setProgramName(json.get("programName").getAsString());
        program.setRoomID(json.get("roomID").getAsString());
        program.setCode(json.get("code").getAsString());
        program.setStart(new Date(json.get("start").getAsLong()));
        String host = json.get("user").getAsString();
        // Example: joining a program whose user is "Member 3fa0" gives user "Member 91c2" and
        // nicknames [Member 3fa0, Member 91c2]; the creator's list is [Member 3fa0].
        String user = creator ? host : "Member " + randomHex(2);
        program.setUser(user);
        RealmList<String> nicknames = new RealmList<>();
        nicknames.add(host);
        if (!creator) {
            nicknames.add(user);
        }
        program.setNicknames(nicknames);
        program.setFields(new RealmList<String>());
        program.setSource(creator ? Constants.SOURCE_USER : Constants.SOURCE_EXTERNAL);
        Date now = new Date();
        program.setInsert(now);
        program.setEdit(now);
        program.setLastUpdate(now);
        return program;
    }

    private static String randomHex(int bytes) {
        byte[] random = new byte[bytes];
        new SecureRandom().nextBytes(random);
        StringBuilder hex = new StringBuilder();
        for (byte b : random) {
            // Java formats a negative byte as its unsigned value, so -1 becomes "ff" and every
            // byte is exactly two characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Example: "0aff" gives {0x0a, 0xff stored as -1}; an odd trailing character is
            // ignored and a non-hex pair throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
