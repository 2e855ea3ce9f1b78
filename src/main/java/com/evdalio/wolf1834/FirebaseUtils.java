/*
 * Keeps a Firestore collection of device registrations and wraps Firebase Authentication for
 * sign-in, sign-up and verification email. Each registration record holds a lowercase email, a
 * serial number stored as a long parsed from hexadecimal text, a firmware version string and a
 * validity flag. Each of the three database methods runs one equality query on the serial field
 * and decides everything in the completion listener. Each reports an integer code through its own
 * callback interface, so results come only through callbacks, never through return values.
 * autoSignInAndEmailVerifiation chains the pieces: sign in, check verification, register the
 * device, then show a dialog or restore the back button.
 */
package com.evdalio.wolf1834;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.HashMap;
import java.util.Map;

public class FirebaseUtils {

    static final long C_SerialNumberException = 0;
    /**
     * Compared with WinderMessage.firmwareVersion_Message in each database method; when the two
     * are equal, the caller's serial number is replaced by "0", so all such devices share serial
     * 0.
     */
    static final String C_SpecialHandle_FirmwareVersion = "2";

    static final String C_UserCommonPassword = "000000";

    /**
     * Short keys for the Firestore collection and its fields. Records must carry E as a string, S
     * as an integer and V as a boolean, because every read below casts to exactly these types.
     */
    static final String C_CollectionName_Users = "U";

    static final String C_FieldName_SerialNumber = "S";
    static final String C_FieldName_EmailAddress = "E";
    static final String C_FieldName_FirmwareVersion = "F";
    static final String C_FieldName_Validity = "V";

    /**
     * Shared authentication handle; every entry point reassigns it from FirebaseAuth.getInstance()
     * before use, and the listeners in sendEmail and autoSignInAndEmailVerifiation read it again
     * when they run.
     */
    static FirebaseAuth mAuth = null;

    /**
     * Sets the validity flag of the record that pairs this email with this serial. Callback codes:
     * 1 no record has the serial, 2 flag changed, 3 flag already had the requested value, 4
     * records exist for the serial but none has this email. A failed query only logs, and the
     * callback is not called.
     */
    public static void updateUserValidity(final Activity activity, final String emailAddress,
                                          final String serialNumber, final String firmwareVersion, final boolean validity,
                                          final updateUserValidity_Callback callback) {
        // Stored addresses are lowercase, and the match below uses exact compareTo, so the input
        // must be lowered the same way before comparing.
        final String tempEmailAddress = emailAddress.toLowerCase();
        // Example: serial "1A2B" with a firmware message other than "2" stays "1A2B" and parses to
        // 6699; with the message equal to "2" it becomes "0" and parses to 0.
        final String tempSerialNumber = C_SpecialHandle_FirmwareVersion.equals(
                WinderMessage.firmwareVersion_Message) ? "0" : serialNumber;
        // Parsed as signed hexadecimal, so text with non-hex characters, or more than
        // 0x7FFFFFFFFFFFFFFF, throws NumberFormatException here, before any query is sent.
        final long tempSerialNumberLong = Long.parseLong(tempSerialNumber, 16);

        // The same settings (timestamps kept as Timestamp objects in snapshots) are built and
        // applied at the start of each database method.
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setTimestampsInSnapshotsEnabled(true)
                .build();
        db.setFirestoreSettings(settings);

        // Create a query against the collection.
        db.collection(C_CollectionName_Users)
                .whereEqualTo(C_FieldName_SerialNumber, tempSerialNumberLong)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // The query is asynchronous; everything below runs later in the listener,
                        // after updateUserValidity has already returned.
                        if (task.isSuccessful()) {
                            // An empty result means the serial has never been registered, so there
                            // is no record to update.
                            if(task.getResult().size() < 1) {
                                Log.d("DEBUG", "Serial Number not found");

                                callback.onCallback(1); // Serial number not found
                            } else {
                                Log.d("DEBUG", "Serial Number found. Do nothing if emailAddress-serailNumber " +
                                        "already exist. Error occured if emailAddress is not match with " +
                                        "emailAddress-serailNumber.");

                                // Built only when a record matches, and rebuilt on that match, so
                                // the update always carries the requested values.
                                Map<String, Object> data = null;

                                // Counts visited documents so the last one can be recognised
                                // inside the loop. Example: three records, none with this email;
                                // on the third, i equals 3 equals the result size, and code 4 is
                                // reported once.
                                int i = 0;

                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    i++;

                                    String  getDB_emailAddress = (String)document.get(C_FieldName_EmailAddress);
                                    // Firestore returns whole numbers as Long, which this cast
                                    // unboxes; a record missing S, E or V would make these casts
                                    // fail.
                                    long    getDB_serialNumber = (long)document.get(C_FieldName_SerialNumber);
                                    boolean getDB_validity = (boolean)document.get(C_FieldName_Validity);

                                    Log.d("DEBUG", "emailAddress: " + getDB_emailAddress +
                                            "\tserialNumber: " + getDB_serialNumber);

                                    // if emailAddress-serailNumber already exist
                                    if( (getDB_serialNumber == tempSerialNumberLong) &&
                                            (getDB_emailAddress.compareTo(tempEmailAddress) == 0) ) {
                                        // The whole record is rewritten, so the firmware version
                                        // is also replaced by the caller's value on update.
                                        data = new HashMap<>();
                                        data.put(C_FieldName_EmailAddress, tempEmailAddress);
                                        data.put(C_FieldName_SerialNumber, tempSerialNumberLong);
                                        data.put(C_FieldName_FirmwareVersion, firmwareVersion);
                                        data.put(C_FieldName_Validity, validity);

                                        // Example: stored true, requested false gives a write and
                                        // code 2; stored true, requested true gives code 3 and no
                                        // write.
                                        if(getDB_validity != validity) {
                                            // The update is not awaited, so code 2 is reported
                                            // before Firestore confirms the write, and a failed
                                            // write is not reported.
                                            db.collection(C_CollectionName_Users).document(document.getId()).update(data);

                                            callback.onCallback(2); // Validity updated
                                        } else {
                                            callback.onCallback(3); // Validity already as requested
                                        }

                                        // Stops at the first matching record, so at most one
                                        // callback fires even if duplicates exist.
                                        break;
                                    } else if(i == task.getResult().size()) {
                                        // Error occured if emailAddress is not match with emailAddress-serailNumber.
                                        callback.onCallback(4);
                                    }
                                }
                            }
                        } else {
                            // No callback on a failed query, so a caller waiting on the result
                            // hears nothing in this case.
                            Log.d("DEBUG", "db error");
                        }
                    }
                });
    }

    /**
     * Checks whether this email holds a valid registration for this serial. Callback codes: 1 no
     * record has the serial, 2 a valid record pairs this email with the serial, 3 records exist
     * but none is a valid one for this email. A failed query only logs, and the callback is not
     * called.
     */
    public static void searchValidedUser(final Activity activity, final String emailAddress,
                                         final String serialNumber,
                                         final searchValidedUser_Callback callback) {
        final String tempEmailAddress = emailAddress.toLowerCase();
        final String tempSerialNumber = C_SpecialHandle_FirmwareVersion.equals(
                WinderMessage.firmwareVersion_Message) ? "0" : serialNumber;
        final long tempSerialNumberLong = Long.parseLong(tempSerialNumber, 16);

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setTimestampsInSnapshotsEnabled(true)
                .build();
        db.setFirestoreSettings(settings);

        // Search Serial Number
        db.collection(C_CollectionName_Users)
                .whereEqualTo(C_FieldName_SerialNumber, tempSerialNumberLong)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            if(task.getResult().size() < 1) {
                                Log.d("DEBUG", "Serial Number not found");

                                callback.onCallback(1); // Serial number not found
                            } else {
                                Log.d("DEBUG", "Serial Number found. Do nothing if emailAddress-serailNumber " +
                                        "already exist. Error occured if emailAddress is not match with " +
                                        "emailAddress-serailNumber.");

                                int i = 0;
                                // Set only by a record that has the serial, this email and
                                // validity true.
                                boolean blSearched = false;

                                // Count the registrations that are still valid
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    // First pass: only whether the count is zero matters; its
                                    // exact value is not used further.
                                    if ((boolean) document.get(C_FieldName_Validity)) {
                                        i++;
                                    }
                                }

                                // Every record for the serial is deactivated, so no email can
                                // match as valid and the second pass is skipped.
                                if (i == 0) {
                                    Log.d("DEBUG", "[searchValidedUser] Valid user not found.");
                                    callback.onCallback(3);
                                } else {
                                    // Second pass looks for the caller's own valid record.
                                    // Example: records {a@x invalid, b@x valid}, caller a@x: the
                                    // count is 1, no record matches all three tests, code 3.
                                    for (QueryDocumentSnapshot document : task.getResult()) {
                                        String getDB_emailAddress = (String) document.get(C_FieldName_EmailAddress);
                                        long getDB_serialNumber = (long) document.get(C_FieldName_SerialNumber);
                                        boolean getDB_validity = (boolean) document.get(C_FieldName_Validity);

                                        // if emailAddress-serailNumber already exist
                                        if ((getDB_serialNumber == tempSerialNumberLong) &&
                                                (getDB_emailAddress.compareTo(tempEmailAddress) == 0) &&
                                                (getDB_validity == true)) {
                                            blSearched = true;

                                            break;
                                        }
                                    }

                                    if(blSearched == true) {
                                        // Valid emailAddress-serailNumber found
                                        callback.onCallback(2);
                                    } else {
                                        // No valid emailAddress-serailNumber found
                                        callback.onCallback(3);
                                    }
                                }
                            }
                        } else {
                            Log.d("DEBUG", "db error");
                        }
                    }
                });
    }

    // This function should be called after vertified email[emailAddress].
    public static void createVertifiedUserAccount(final Activity activity, final String emailAddress,
                                                  final String serialNumber, final String firmwareVersion,
                                                  final createVertifiedUserAccount_Callback callback) {
        // Registers this email against the serial after email verification. Callback codes: 0
        // query failed, 1 new record written, 2 this email's deactivated record reactivated, 3
        // serial held by a valid record of another email, 4 this email already has a valid record.
        // A failed insert into an empty serial only logs, and the callback is not called.
        final String tempEmailAddress = emailAddress.toLowerCase();
        final String tempSerialNumber = C_SpecialHandle_FirmwareVersion.equals(
                WinderMessage.firmwareVersion_Message) ? "0" : serialNumber;
        final long tempSerialNumberLong = Long.parseLong(tempSerialNumber, 16);

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setTimestampsInSnapshotsEnabled(true)
                .build();
        db.setFirestoreSettings(settings);

        // Create a query against the collection.
        db.collection(C_CollectionName_Users)
                .whereEqualTo(C_FieldName_SerialNumber, tempSerialNumberLong)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            // No record has this serial yet, so the first registration is created
                            // valid.
                            if(task.getResult().size() < 1) {
                                Log.d("DEBUG", "Serial Number not found. Insert email-serialNumber to database.");

                                Map<String, Object> data = new HashMap<>();
                                data.put(C_FieldName_EmailAddress, tempEmailAddress);
                                data.put(C_FieldName_SerialNumber, tempSerialNumberLong);
                                data.put(C_FieldName_FirmwareVersion, firmwareVersion);
                                data.put(C_FieldName_Validity, true);

                                // add() creates a document with a generated id; code 1 is sent
                                // only from the success listener, after Firestore confirms the
                                // write.
                                db.collection(C_CollectionName_Users)
                                        .add(data)
                                        .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                                            @Override
                                            public void onSuccess(DocumentReference documentReference) {
                                                Log.d("DEBUG", "Insert data to database success");

                                                // Insert data to database success
                                                callback.onCallback(1);
                                            }
                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                Log.d("DEBUG", "Error adding document");
                                            }
                                        });
                            } else {
                                Log.d("DEBUG", "Serial Number found. Do nothing if emailAddress-serailNumber " +
                                        "already exist. Error occured if emailAddress is not match with " +
                                        "emailAddress-serailNumber.");

                                Map<String, Object> data = null;
                                // Starts true and is cleared by any valid record, so it stays true
                                // only when every record for the serial is deactivated.
                                boolean blSerialNumberIsAlreadyDeactivated = true;
                                // Starts true and is cleared when a valid record pairs this email
                                // with the serial; it stays true when the caller has no active
                                // registration.
                                boolean blAll_Serial_Nonzero_Validity_isFound_error = true;

                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    // The query filtered on the serial, so the serial test below
                                    // always holds, and the email plus validity decide the match.
                                    Log.d("DEBUG", document.getId() + " => " + document.getData());

                                    String  getDB_emailAddress = (String)document.get(C_FieldName_EmailAddress);
                                    long    getDB_serialNumber = (long)document.get(C_FieldName_SerialNumber);
                                    boolean getDB_validity = (boolean)document.get(C_FieldName_Validity);

                                    if(getDB_validity == true) {
                                        blSerialNumberIsAlreadyDeactivated = false;
                                    }

                                    // if emailAddress-serailNumber already exist
                                    if( (getDB_serialNumber == tempSerialNumberLong) &&
                                            (getDB_emailAddress.compareTo(tempEmailAddress) == 0) &&
                                            (getDB_validity == true) ) {
                                        blAll_Serial_Nonzero_Validity_isFound_error = false;
                                    }
                                }

                                // The caller has no valid record here, so the code decides between
                                // reactivating, inserting, or refusing.
                                if(blAll_Serial_Nonzero_Validity_isFound_error == true) {
                                    // Serial number 0 or no valid registration left: the address may be registered
                                    if ((tempSerialNumberLong == 0) || (blSerialNumberIsAlreadyDeactivated == true)) {
                                        // Counts deactivated records that did not match this
                                        // email. Example: serial 6699 with records {b@x invalid,
                                        // c@x invalid}, caller a@x: the count reaches 2, equal to
                                        // the result size, so a new record is written and code 1
                                        // is sent.
                                        int invalidCount = 0;

                                        for (QueryDocumentSnapshot document : task.getResult()) {
                                            Log.d("DEBUG", document.getId() + " => " + document.getData());

                                            String  getDB_emailAddress = (String)document.get(C_FieldName_EmailAddress);
                                            long    getDB_serialNumber = (long)document.get(C_FieldName_SerialNumber);
                                            boolean getDB_validity = (boolean)document.get(C_FieldName_Validity);

                                            Log.d("DEBUG", "emailAddress: " + getDB_emailAddress +
                                                    "\tserialNumber: " + getDB_serialNumber);

                                            // if emailAddress-serailNumber already exist, reactivate it
                                            if( (getDB_serialNumber == tempSerialNumberLong) &&
                                                    (getDB_emailAddress.compareTo(tempEmailAddress) == 0) ) {
                                                data = new HashMap<>();
                                                data.put(C_FieldName_EmailAddress, tempEmailAddress);
                                                data.put(C_FieldName_SerialNumber, tempSerialNumberLong);
                                                data.put(C_FieldName_FirmwareVersion, firmwareVersion);
                                                data.put(C_FieldName_Validity, true);

                                                // Not awaited, so code 2 follows at once without
                                                // waiting for the write result.
                                                if (!getDB_validity) {
                                                    db.collection(C_CollectionName_Users).document(document.getId()).update(data);
                                                }

                                                callback.onCallback(2);
                                                return;
                                            }

                                            // The email test runs first in each pass, so when the
                                            // count reaches the size on the last record, no record
                                            // for this email exists.
                                            if (!getDB_validity) {
                                                invalidCount++;

                                                // All registrations of this serial number are deactivated
                                                if (invalidCount == task.getResult().size()) {
                                                    data = new HashMap<>();
                                                    data.put(C_FieldName_EmailAddress, tempEmailAddress);
                                                    data.put(C_FieldName_SerialNumber, tempSerialNumberLong);
                                                    data.put(C_FieldName_FirmwareVersion, firmwareVersion);
                                                    data.put(C_FieldName_Validity, true);

                                                    // document() without an id generates a new one, so
                                                    // set() inserts instead of overwriting; the write is
                                                    // not awaited before code 1.
                                                    db.collection(C_CollectionName_Users).document().set(data);

                                                    // Insert data to database success
                                                    callback.onCallback(1);
                                                    return;
                                                }
                                            } else if (tempSerialNumberLong != 0) {
                                                // Device is already registered by another Email account!
                                                callback.onCallback(3);
                                                return;
                                            }
                                        }

                                        // Reached only for serial 0 when some record is still
                                        // valid, for example serial 0 with {b@x valid} and caller
                                        // a@x. The caller gets a new valid record beside the
                                        // others, and code 1.
                                        data = new HashMap<>();
                                        data.put(C_FieldName_EmailAddress, tempEmailAddress);
                                        data.put(C_FieldName_SerialNumber, tempSerialNumberLong);
                                        data.put(C_FieldName_FirmwareVersion, firmwareVersion);
                                        data.put(C_FieldName_Validity, true);

                                        db.collection(C_CollectionName_Users).document().set(data);

                                        // Insert data to database success
                                        callback.onCallback(1);
                                    } else {
                                        // Device is already registered by another Email account!
                                        callback.onCallback(3);
                                    }
                                } else {
                                    // if emailAddress-serailNumber already exist
                                    callback.onCallback(4);
                                }
                            }
                        } else {
                            // Unlike the other two database methods, a failed query here is
                            // reported, with code 0.
                            Log.d("DEBUG", "db error");

                            // db error
                            callback.onCallback(0);
                        }
                    }
                });
    }

    /**
     * Signs in with the lowercased address and reports success as true or false. The listener is
     * bound to the activity, so the Tasks API drops it if the activity stops before the sign-in
     * completes.
     */
    public static void signInUser(Activity activity, String emailAddress, String password,
                                     final signInUser_Callback callback) {
        emailAddress = emailAddress.toLowerCase();
        mAuth = FirebaseAuth.getInstance();

        mAuth.signInWithEmailAndPassword(emailAddress, password)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d("DEBUG", "signInWithEmail:success");

                            callback.onCallback(true);
                        } else {
                            Log.d("DEBUG", "signInWithEmail:failure");

                            callback.onCallback(false);
                        }
                    }
                });
    }

    /**
     * Creates an authentication account. On success it starts the verification email with the same
     * credentials and reports true at once, without waiting for the email. On failure it shows a
     * modal error dialog and reports false.
     */
    public static void createUser(Activity activity, String emailAddress, String password,
                                     final createUser_Callback callback) {
        final String tempEmailAddress = emailAddress.toLowerCase();
        mAuth = FirebaseAuth.getInstance();

        mAuth.createUserWithEmailAndPassword(tempEmailAddress, password)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d("DEBUG", "createUserWithEmail:success");

                            sendEmail(activity, tempEmailAddress, password);

                            callback.onCallback(true);
                        } else {
                            Log.d("DEBUG", "Signup error", task.getException());

                            // Not cancelable, so only the OK button closes the dialog.
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setCancelable(false);
                            builder.setTitle("Signup error");
                            builder.setMessage("Please try again later");
                            builder.setPositiveButton(android.R.string.ok, null);
                            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }
                            });
                            builder.show();

                            callback.onCallback(false);
                        }
                    }
                });
    }

    /**
     * Signs in with the given credentials so that a current user exists, asks Firebase to send
     * that user a verification email, and signs out again. The outcome is shown only as a dialog;
     * a failed sign-in just logs.
     */
    public static void sendEmail(Activity activity, String emailAddress, String password) {
        emailAddress = emailAddress.toLowerCase();

        mAuth = FirebaseAuth.getInstance();

        mAuth.signInWithEmailAndPassword(emailAddress, password)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d("DEBUG", "signInWithEmail:success");

                            // getCurrentUser() is set after a successful sign-in, so this
                            // reference is the account just signed in.
                            mAuth.getCurrentUser().sendEmailVerification()
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            // Runs later than the sign-out below; the dialog
                                            // reports the send result, not the sign-in state.
                                            if (task.isSuccessful()) {
                                                Log.d("DEBUG", "Email sent.");

                                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                builder.setCancelable(false);
                                                builder.setTitle("Email Verification");
                                                builder.setMessage("Please tap on the link in the vertification email " +
                                                        "to verify your account before you can use the features in " +
                                                        "the app.");
                                                builder.setPositiveButton(android.R.string.ok, null);
                                                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {
                                                    }
                                                });
                                                builder.show();
                                            } else {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                builder.setCancelable(false);
                                                builder.setTitle("Error");
                                                builder.setMessage("Verification email failed to send");
                                                builder.setPositiveButton(android.R.string.ok, null);
                                                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {
                                                    }
                                                });
                                                builder.show();
                                            }
                                        }
                                    });

                            // Called right after the send request is issued, not after it
                            // completes, so the account is signed out while the email result is
                            // still pending.
                            mAuth.signOut();
                        } else {
                            Log.d("DEBUG", "signInWithEmail:failure");
                        }
                    }
                });
    }

    /**
     * Receives true when sign-in succeeded, false otherwise.
     */
    public interface signInUser_Callback {
        void onCallback(boolean result);
    }

    /**
     * Receives true when the account was created, false after the error dialog is shown.
     */
    public interface createUser_Callback {
        void onCallback(boolean result);
    }

    /**
     * Receives the codes 0 to 4 described at createVertifiedUserAccount.
     */
    public interface createVertifiedUserAccount_Callback {
        void onCallback(int result);
    }

    /**
     * Receives the codes 1 to 3 described at searchValidedUser.
     */
    public interface searchValidedUser_Callback {
        void onCallback(int result);
    }

    /**
     * Receives the codes 1 to 4 described at updateUserValidity.
     */
    public interface updateUserValidity_Callback {
        void onCallback(int result);
    }

    /**
     * Runs synchronously, so the callback fires before this method returns. Codes: 2 a signed-in
     * user with a verified email, 1 signed in but unverified, 0 no user signed in. The verified
     * flag is the one held by the cached user object, with no reload.
     */
    public static void isUserEmailVerified(final isUserEmailVerified_Callback callback) {
        mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();

        if (user != null) {
            // User is signed in
            Log.d("DEBUG", "User is signed in.");

            if(user.isEmailVerified()) {
                Log.d("DEBUG", "email is verified: true");
                Log.d("DEBUG", "user.getUid():\t" + user.getUid());
                Log.d("DEBUG", "user.getDisplayName():\t" + user.getDisplayName());
                Log.d("DEBUG", "user.getEmail():\t" + user.getEmail());

                callback.onCallback(2);
            } else {
                Log.d("DEBUG", "email is verified: true");
                Log.d("DEBUG", "user.getUid():\t" + user.getUid());
                Log.d("DEBUG", "user.getDisplayName():\t" + user.getDisplayName());
                Log.d("DEBUG", "user.getEmail():\t" + user.getEmail());

                // Leaves no unverified account signed in, so a later call reports 0 instead of 1.
                mAuth.signOut();
                Log.d("DEBUG", "User is signed out.");

                callback.onCallback(1);
            }
        } else {
            // No user is signed in
            Log.d("DEBUG", "No user is signed in.");

            callback.onCallback(0);
        }
    }

    /**
     * Receives 0, 1 or 2 as described at isUserEmailVerified.
     */
    public interface isUserEmailVerified_Callback {
        void onCallback(int result);
    }

    /**
     * Signs in and, for a verified email, registers the current device through
     * createVertifiedUserAccount; for an unverified email it shows the verification dialog. The
     * method only ever makes the back button visible; it never hides it.
     */
    public static void autoSignInAndEmailVerifiation(Activity activity, String emailAddress,
                                                     String password, Button back) {
        final Button backButton = back;
        final String tempEmailAddress = emailAddress.toLowerCase();
        // Read once here and stored in the record, while createVertifiedUserAccount reads the same
        // static again for its serial-0 rule.
        final String firmwareVersion = WinderMessage.firmwareVersion_Message;
        // Joined as text, then parsed as hexadecimal later. Example: "1A2B" and "01" give
        // "1A2B01", which becomes 1714945 unless the firmware rule turns it into 0.
        final String serialNumber = WinderSettingContent.serialNumber + WinderSettingContent.sequenceNumber;

        mAuth = FirebaseAuth.getInstance();

        // The back button is shown again on every database outcome and after each dialog closes.
        // It stays hidden if no user is returned.
        mAuth.signInWithEmailAndPassword(tempEmailAddress, password)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d("DEBUG", "signInWithEmail:success");

                            // Fetched again after sign-in so the current user reflects the account
                            // just signed in.
                            mAuth = FirebaseAuth.getInstance();
                            FirebaseUser user = mAuth.getCurrentUser();

                            if (user != null) {
                                // User is signed in
                                Log.d("DEBUG", "User is signed in.");

                                // Only verified accounts reach the database; an unverified one
                                // stays signed in and gets the dialog below.
                                if (user.isEmailVerified()) {

                                    createVertifiedUserAccount(activity, tempEmailAddress, serialNumber,
                                            firmwareVersion, new createVertifiedUserAccount_Callback() {
                                                @Override
                                                public void onCallback(int result) {
                                                    // Codes 0, 1, 2 and 4 differ only in their log text:
                                                    // each restores the back button at once.
                                                    if (result == 0) {
                                                        Log.d("DEBUG", "db error");
                                                        backButton.setVisibility(View.VISIBLE);

                                                    } else if (result == 1) {
                                                        // Insert email-serialNumber to database success
                                                        Log.d("DEBUG", "Serial Number not found. Insert email-serialNumber to database.");
                                                        backButton.setVisibility(View.VISIBLE);

                                                    } else if (result == 2) {
                                                        // Do nothing if emailAddress-serailNumber already exist
                                                        Log.d("DEBUG", "Do nothing if emailAddress-serailNumber " +
                                                                "already exist");
                                                        backButton.setVisibility(View.VISIBLE);

                                                    } else if (result == 3) {
                                                        // Device is already registered by another Email account!
                                                        Log.d("DEBUG", "Error occured if emailAddress is " +
                                                                "not match with emailAddress-serailNumber.");

                                                        // Code 3 waits for the user: the back button returns
                                                        // only when this dialog closes.
                                                        final android.support.v7.app.AlertDialog.Builder reinstallDialog = new android.support.v7.app.AlertDialog.Builder(activity);
                                                        reinstallDialog.setCancelable(false);
                                                        reinstallDialog.setTitle("Error");
                                                        reinstallDialog.setMessage("Device is already registered by another Email account!");
                                                        reinstallDialog.setPositiveButton(android.R.string.ok, null);
                                                        reinstallDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                            @Override
                                                            public void onDismiss(DialogInterface dialog) {
                                                                backButton.setVisibility(View.VISIBLE);
                                                            }
                                                        });
                                                        reinstallDialog.show();

                                                    } else {
                                                        // Error occured if emailAddress is
                                                        // not match with emailAddress-serailNumber.
                                                        Log.d("DEBUG", "Error occured if emailAddress is " +
                                                                "not match with emailAddress-serailNumber.");
                                                        backButton.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            });

                                } else {
                                    // Not cancelable, so the back button returns only after OK
                                    // dismisses the dialog.
                                    android.support.v7.app.AlertDialog.Builder emailVerifiationDialog = new android.support.v7.app.AlertDialog.Builder(activity);
                                    emailVerifiationDialog.setCancelable(false);
                                    emailVerifiationDialog.setTitle("Email Verification");
                                    emailVerifiationDialog.setMessage("Please tap on the link in the vertification email to verify your account before you can use the features in the app.");
                                    emailVerifiationDialog.setPositiveButton(android.R.string.ok, null);
                                    emailVerifiationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            backButton.setVisibility(View.VISIBLE);
                                        }
                                    });
                                    emailVerifiationDialog.show();
                                }
                            } else {
                                // No user is signed in
                                Log.d("DEBUG", "No user is signed in.");
                            }
                        } else {
                            // A failed sign-in shows no dialog; only the back button is restored.
                            Log.d("DEBUG", "signInWithEmail:failure");
                            backButton.setVisibility(View.VISIBLE);
                        }
                    }
                });

        return;
    }
}
