/*
 * Checks the tweak manager and editor screens end to end through Robolectric, with
 * content-provider rows as the source of truth. insert writes a payload row with a chosen id and
 * age, and stored reads a row back through Utils.parsePayload. The tests chain screens as the app
 * does: next takes the intent a screen started and asserts its target, and that intent builds the
 * following activity. item, rows, popup, enter and answer work the list, popup menus and dialogs,
 * and each ends by idling the main looper. setUp makes AsyncTask work run inline so that the
 * loaders' results are ready after one idle.
 */
package com.telreren.simple;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.telreren.simple.databinding.InjectionHeaderDialogBinding;
import com.telreren.simple.http.Tweak;
import com.telreren.simple.http.tweaks.HostReplacementTweak;
import com.telreren.simple.http.tweaks.InjectionTweak;
import com.telreren.simple.http.tweaks.SSLTweak;
import com.telreren.simple.storage.StorageContentProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Managing and editing tweaks, driven through the screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class TweakScreensTest {
    /**
     * Clears static singletons so each test sees only the inbuilt tweaks and its own inserts.
     */
    @Rule
    public FreshApp freshApp = new FreshApp();

    /**
     * The same resolver the screens use, so rows inserted here show up in their loaders.
     */
    final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Loaders query at once, so idling the main looper delivers their results.
     */
    @Before
    public void setUp() {
        // Runnable::run executes each AsyncTask on the calling thread instead of a background
        // pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Own tweaks newest first with their age and the active mark; set as active and delete. */
    @Test
    public void manageTweaksListsOwnTweaksAndSetAsActiveSelectsItOnTheMainScreen() {
        long now = System.currentTimeMillis() / 1000;
        // Ids 8 and 9 follow the seven inbuilt tweaks. Mango is dated two hours back so the age
        // text differs from Zulu's.
        insert(new SSLTweak.SSLTweakPayload("Mango", "a.example.com"), 8, now - 2 * 3600);
        insert(new HostReplacementTweak.HostReplacementPayload("Zulu", "z.example.com"), 9, now);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        shadowOf(main.get()).clickMenuItem(R.id.manage_tweaks);
        // The manager is built from the intent the menu tap started, as the running app would open
        // it.
        TweakManagerActivity manager = Robolectric.buildActivity(TweakManagerActivity.class,
                next(main.get(), TweakManagerActivity.class)).setup().get();
        // Pausing and stopping main, then later restarting and resuming it, is what makes it
        // re-read the active tweak.
        main.pause().stop();
        idle();
        // Rows are newest first, and neither row is marked active yet.
        assertEquals("[Zulu, modified less than a minute ago, Mango, modified about 2 hours ago]", rows(manager));

        // Row 1 is Mango.
        item(manager, 1).findViewById(R.id.popup_menu_icon).performClick();
        popup(R.id.set_as_active);
        assertEquals("[Zulu, modified less than a minute ago, *Mango, modified about 2 hours ago]", rows(manager));
        main.restart().resume();
        idle();
        // The spinner is sorted by name: Mango is third there, not at position id - 1.
        assertEquals(8, main.get().tweakSpinner.getSelectedItemId());

        main.pause().stop();
        item(manager, 1).findViewById(R.id.popup_menu_icon).performClick();
        // Deleting the active tweak removes its row, and main falls back to tweak id 1.
        popup(R.id.delete);
        assertEquals("[Zulu, modified less than a minute ago]", rows(manager));
        main.restart().resume();
        idle();
        assertEquals(1, main.get().tweakSpinner.getSelectedItemId());
    }

    /** A new tweak from "+", every field edited through its input, saved from the toolbar. */
    @Test
    public void newTweakIsSavedWithWhatTheEditorSetAndListed() {
        // Main is created first so that its spinner's loader also sees the newly saved tweak.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TweakManagerActivity manager = Robolectric.buildActivity(TweakManagerActivity.class).setup().get();
        manager.findViewById(R.id.add_button).performClick();
        TweakActivity editor = Robolectric.buildActivity(TweakActivity.class, next(manager, TweakActivity.class)).setup().get();
        idle();
        enter(name(editor), "Office");
        // The injection mode's hidden view opens the header dialog with the split-header spinner
        // and the method and host fields.
        editor.findViewById(R.id.injection_mode).findViewById(R.id.hidden_view).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) ((ViewGroup) dialog.findViewById(R.id.split_header_layout)).getChildAt(0)).setSelection(2);
        idle();
        ((EditText) dialog.findViewById(R.id.injection_method).findViewById(R.id.edit_text)).setText("GET");
        ((EditText) dialog.findViewById(R.id.injection_host).findViewById(R.id.edit_text)).setText("inject.example.com");
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The switches toggle the proxy, the online-host flag and the URL type, and the proxy
        // fields are filled through their input dialogs.
        editor.findViewById(R.id.proxy_switch).performClick();
        enter(editor.findViewById(R.id.proxy_server_input), "10.0.0.1");
        enter(editor.findViewById(R.id.proxy_port_input), "3128");
        editor.findViewById(R.id.enable_online_host_switch).performClick();
        editor.findViewById(R.id.http_type).performClick();
        shadowOf(editor).clickMenuItem(R.id.save_tweak);
        // Saving from the toolbar finishes the editor without a confirmation dialog.
        assertTrue(editor.isFinishing());
        idle();

        assertEquals("[Office, modified less than a minute ago]", rows(manager));
        List<String> spinner = new ArrayList<>();
        for (int i = 0; i < main.tweakSpinner.getCount(); i++)
            spinner.add(((Cursor) main.tweakSpinner.getItemAtPosition(i)).getString(1));
        assertTrue(spinner.toString(), spinner.contains("Office"));
        // The new tweak takes id 8, the first after the inbuilt ones.
        InjectionTweak.InjectionTweakPayload saved = (InjectionTweak.InjectionTweakPayload) stored(8);
        // The stored payload string joins the chosen mode, the method and the host with newlines.
        assertEquals("Back-Injection\nGET\ninject.example.com", saved.payloadString());
        assertEquals("true 10.0.0.1:3128 true " + Constants.HTTP, saved.getProxyEnabled() + " "
                + saved.getProxyServer() + ":" + saved.getProxyPort() + " " + saved.getAddXOnlineHost() + " " + saved.getUrlType());

        // Bound before a header is set, the dialog's fields are empty
        InjectionHeaderDialogBinding unset = InjectionHeaderDialogBinding.inflate(editor.getLayoutInflater(), null, false);
        // Pending bindings are executed so that the host field shows whatever the bound state
        // gives, here the empty string.
        unset.executePendingBindings();
        assertEquals("", unset.injectionHost.getValue());
    }

    /** An own tweak opened from the list; back or up asks to save only when something changed. */
    @Test
    public void editingAnOwnTweakAsksToSaveOnBackOrUpOnlyWhenChanged() {
        insert(new InjectionTweak.InjectionTweakPayload("Mine", "old.example.com"), 8, System.currentTimeMillis() / 1000);
        TweakManagerActivity manager = Robolectric.buildActivity(TweakManagerActivity.class).setup().get();
        idle();

        TweakActivity editor = open(manager);
        assertEquals("Mine", ((TextView) name(editor).findViewById(R.id.input_value)).getText().toString());
        // Nothing has changed, so back finishes the editor at once and no save prompt appears.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        editor = open(manager);
        View host = editor.findViewById(R.id.host_header_mode);
        // Choosing the host-header radio and entering a host switches the tweak to type 2.
        host.findViewById(R.id.radio_button).performClick();
        enter(host.findViewById(R.id.hidden_view), "host.example.com");
        // This tap flips the stored online-host flag to false.
        editor.findViewById(R.id.enable_online_host_layout).performClick();
        editor.onBackPressed();
        answer("Do you want to save your changes?", AlertDialog.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        assertEquals("2 host.example.com false", stored(8).getType() + " " + stored(8).payloadString() + " " + stored(8).getAddXOnlineHost());

        editor = open(manager);
        View sni = editor.findViewById(R.id.ssl_host_mode);
        // Choosing the SNI radio switches to type 5, and up is answered the same way back is.
        sni.findViewById(R.id.radio_button).performClick();
        enter(sni.findViewById(R.id.hidden_view), "host.example.com");
        shadowOf(editor).clickMenuItem(android.R.id.home);
        answer("Do you want to save your changes?", AlertDialog.BUTTON_POSITIVE);
        assertEquals("5 host.example.com", stored(8).getType() + " " + stored(8).payloadString());

        editor = open(manager);
        enter(name(editor), "Renamed");
        shadowOf(editor).clickMenuItem(android.R.id.home);
        // The negative answer discards the rename, so the stored name stays "Mine".
        answer("Do you want to save your changes?", AlertDialog.BUTTON_NEGATIVE);
        assertTrue(editor.isFinishing());
        assertEquals("Mine", stored(8).getName());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void insert(Tweak.Payload payload, int id, long timeAdded) {
        ContentValues values = payload.toContentValues(id);
        // Overrides the time the payload would record, so the age text can be tested.
        values.put("timeadded", timeAdded);
        resolver.insert(StorageContentProvider.TWEAKS_URI, values);
    }

    Tweak.Payload stored(int id) {
        // Queries by _id, moves to the first row and parses it; an id with no row would fail on
        // the move.
        Cursor c = resolver.query(StorageContentProvider.TWEAKS_URI, null, "_id = " + id, null, null);
        c.moveToFirst();
        Tweak.Payload payload = Utils.parsePayload(c);
        c.close();
        return payload;
    }

    static View item(TweakManagerActivity manager, int position) {
        RecyclerView list = manager.findViewById(R.id.recycler_view);
        // A RecyclerView binds view holders only during layout, so it is measured and laid out on
        // a 1080x1920 area first. Without this, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Each row as its name (marked * when active) and its "modified … ago" line. */
    static String rows(TweakManagerActivity manager) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) manager.findViewById(R.id.recycler_view)).getAdapter().getItemCount(); i++) {
            View row = item(manager, i);
            // A row is marked active when its is_active view is visible.
            rows.add((row.findViewById(R.id.is_active).getVisibility() == View.VISIBLE ? "*" : "")
                    + ((TextView) row.findViewById(R.id.tweak_name)).getText());
            rows.add(((TextView) row.findViewById(R.id.last_modified)).getText().toString());
        }
        return rows.toString();
    }

    /** The editor's name input, the one without an id. */
    static View name(TweakActivity editor) {
        // The name input has no id, so it is reached as the first child of the injection mode's
        // parent.
        return ((ViewGroup) editor.findViewById(R.id.injection_mode).getParent()).getChildAt(0);
    }

    /** Taps the first row of the list and opens the editor it starts. */
    static TweakActivity open(TweakManagerActivity manager) {
        // Tapping a row starts the editor for that tweak, and the intent carries which tweak to
        // load.
        item(manager, 0).performClick();
        TweakActivity editor = Robolectric.buildActivity(TweakActivity.class, next(manager, TweakActivity.class)).setup().get();
        idle();
        return editor;
    }

    static Intent next(Activity from, Class<?> expected) {
        // The started intent is taken off the queue, so each call sees the next screen started,
        // and the assert stops a test from building the wrong activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Chooses an item of the popup menu on screen. */
    static void popup(int itemId) {
        // The popup menu's content view is a ListView of MenuItems; the item whose id matches is
        // clicked.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getCount(); i++)
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == itemId) menu.performItemClick(null, i, i);
        idle();
    }

    /** Taps an input, types the text into the dialog it opens and confirms. */
    static void enter(View input, String text) {
        input.performClick();
        // The input opens an AlertDialog with a single edit text; the positive button confirms the
        // text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edittext)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void answer(String question, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog must still be showing and ask exactly this question before the chosen button
        // is pressed.
        assertTrue(dialog.isShowing());
        assertEquals(question, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        idle();
    }
}
