/*
 * Edits one tweak record from the tweaks content provider. It either loads an existing row, when
 * the launching intent carries a tweak_id extra, or starts from a blank payload named after the
 * next free id. The form is data-bound to a PayloadBindingAdapter. A checksum of its payload,
 * taken at the end of onCreate, is compared with a fresh one on back or up navigation to decide
 * whether to ask about saving. Saving inserts a new row or updates the existing one, and the
 * choice rests on the same tweak_id extra.
 */
package com.telreren.simple;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.databinding.DataBindingUtil;

import com.telreren.simple.databinding.ActivityTweakBinding;
import com.telreren.simple.storage.StorageContentProvider;

public class TweakActivity extends AppCompatActivity {
    /**
     * Row id of the tweak being edited; stays 0 for a new tweak until save() sets it from the
     * current maximum id.
     */
    int tweakId = 0;
    PayloadBindingAdapter payloadAdapter = null;
    /**
     * Checksum of the payload as first shown; a later checksum that differs means the user changed
     * something.
     */
    String startingChecksum = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActivityTweakBinding activityTweakBinding =     DataBindingUtil.setContentView(this, R.layout.activity_tweak);

        // The presence of the extra, not its value, decides between editing and creating; save()
        // checks the same extra again.
        if (getIntent().hasExtra("tweak_id")) {
            tweakId = getIntent().getIntExtra("tweak_id", 0);

            Log.i("Tweak Activity", "" + tweakId);

            String selection = "_id=?";
            String[] args = {"" + tweakId};

            ContentResolver contentResolver = getContentResolver();
            // Selects the single row whose _id equals the extra; the cursor is closed right after
            // the adapter is built from it, so anything the adapter needs has to be read during
            // construction.
            Cursor cursor = contentResolver.query(StorageContentProvider.TWEAKS_URI, null, selection, args, null);
            cursor.moveToFirst();

            payloadAdapter = new PayloadBindingAdapter(cursor);
            cursor.close();
        } else {
            payloadAdapter = new PayloadBindingAdapter();
            // New tweaks are named after the next id, e.g. a highest stored _id of 7 gives "Tweak
            // 8", matching the id save() will insert with.
            payloadAdapter.setName("Tweak " + (getMaxID() + 1));
            Log.i("TweakActivity", "default checksum is " + payloadAdapter.toPayload().checksum());
        }

        activityTweakBinding.setPayload(payloadAdapter);
        // Taken after the adapter is fully set up, including the default name, so an untouched new
        // tweak compares equal on exit and closes without a prompt.
        startingChecksum = payloadAdapter.toPayload().checksum();

        Log.i("TweakActivity", startingChecksum);

        setSupportActionBar(activityTweakBinding.tweakToolbar);
        ActionBar toolbarActionBar = getSupportActionBar();
        toolbarActionBar.setDisplayHomeAsUpEnabled(true);
        toolbarActionBar.setHomeAsUpIndicator(R.drawable.close);


        // Server and port inputs follow the proxy flag and are disabled whenever the proxy is off.
        activityTweakBinding.proxyServerInput.setEnabled(payloadAdapter.getProxyEnabled());
        activityTweakBinding.proxyPortInput.setEnabled(payloadAdapter.getProxyEnabled());

        activityTweakBinding.enableProxyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the surrounding row does not go through the switch's own listener, so
                // the target state is taken as the opposite of the switch's current checked state.
                payloadAdapter.setProxyEnabled(!activityTweakBinding.proxySwitch.isChecked());
                activityTweakBinding.proxyServerInput.setEnabled(!activityTweakBinding.proxySwitch.isChecked());
                activityTweakBinding.proxyPortInput.setEnabled(!activityTweakBinding.proxySwitch.isChecked());
            }
        });

        activityTweakBinding.enableOnlineHostLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same inversion as the proxy row: the flag becomes the opposite of the switch's
                // current state.
                payloadAdapter.setEnableXOnlineHost(!activityTweakBinding.enableOnlineHostSwitch.isChecked());
            }
        });

        activityTweakBinding.proxySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a switch's click listener runs, the switch has already toggled, so
                // isChecked() is the new state and is used directly.
                payloadAdapter.setProxyEnabled(activityTweakBinding.proxySwitch.isChecked());
                activityTweakBinding.proxyServerInput.setEnabled(activityTweakBinding.proxySwitch.isChecked());
                activityTweakBinding.proxyPortInput.setEnabled(activityTweakBinding.proxySwitch.isChecked());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applies the slide-up and slide-down animation pair each time the activity comes to the
        // foreground.
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    /**
     * Returns the highest _id in the tweaks table through a max() projection aliased to max_id, or
     * 0 if the query returns no cursor.
     */
    public int getMaxID() {
        ContentResolver contentResolver = getContentResolver();
        Cursor maxIDCursor = contentResolver.query(StorageContentProvider.TWEAKS_URI, new String[] {String.format("max(%s) as max_id", "_id")}, null, null, null);
        int max_id = 0;
        if (maxIDCursor != null) {
            maxIDCursor.moveToFirst();
            max_id = maxIDCursor.getInt(maxIDCursor.getColumnIndex("max_id"));
            maxIDCursor.close();
        }
        return max_id;
    }

    public void save() {
        // New tweak: the maximum id is read again at save time and the row is inserted with max +
        // 1; e.g. a max of 7 inserts id 8.
        if (!getIntent().hasExtra("tweak_id")) {
            tweakId = getMaxID();
            getContentResolver().insert(StorageContentProvider.TWEAKS_URI, payloadAdapter.toPayload().toContentValues(tweakId + 1));

        } else {
            // Existing tweak: overwrites the row whose _id equals tweakId with the current payload
            // values.
            getContentResolver().update(StorageContentProvider.TWEAKS_URI, payloadAdapter.toPayload().toContentValues(tweakId), "_id= ?", new String[] {Long.toString(tweakId)});
        }
    }

    /**
     * Both buttons end the activity; only "yes" writes the changes first.
     */
    public void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(TweakActivity.this);
        builder.setMessage("Do you want to save your changes?");
        builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                save();
                finish();
            }
        });
        builder.setNegativeButton("no", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onBackPressed() {

        // A differing checksum means unsaved edits, so the dialog decides what happens; otherwise
        // back behaves normally.
        String endingChecksum = payloadAdapter.toPayload().checksum();

        if (!endingChecksum.equals(startingChecksum)) {

            showSaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.tweak_activty_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar save action writes without any checksum check, then closes.
            case R.id.save_tweak:
                save();
                finish();
                return true;
            // The close (home) button uses the same dirty check as back, but navigates up to the
            // parent activity when nothing changed.
            case android.R.id.home:
                String endingChecksum = payloadAdapter.toPayload().checksum();

                if (!endingChecksum.equals(startingChecksum)) {
                    showSaveDialog();
                } else {
                    NavUtils.navigateUpFromSameTask(this);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
