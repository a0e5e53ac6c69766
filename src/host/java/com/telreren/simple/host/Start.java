/*
 * Runs the app inside Robolectric as an interactive console. run starts Backend and VpnServer,
 * registers the SimpleVPN binder and opens MainActivity. It then loops: it reads a command,
 * applies it with act, lets queued work finish with settle, and prints the screen with show. The
 * stack list stands in for Android's back stack, and settle turns recorded activity starts,
 * service starts and finishes into lifecycle calls on those controllers. act, find and show always
 * work on the top activity or the latest showing dialog, so settle must run before show for a new
 * screen to appear.
 */
package com.telreren.simple.host;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.baasbox.backend.Backend;
import com.telreren.simple.MainActivity;
import com.telreren.simple.SimpleVPN;
import com.telreren.vpnserver.VpnServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android would, with Robolectric as the host: the manifest's Application, then
 * its launcher MainActivity. It prints what the screen shows and reads a user's actions from standard
 * input (type, tap, choose, menu, popup, dialog, back, up, allow, ping, wait, show, quit; "help" lists them).
 * Where Robolectric only records a request (startService, startForegroundService, bindService,
 * startActivity), the host's part is done here.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class Start {

    /**
     * Runs this class's one test through JUnit so Robolectric's runner sets up the Android
     * environment; the process exits 0 only when run completes without failure, and 1 otherwise.
     */
    public static void main(String[] args) {
        System.exit(new JUnitCore().run(Start.class).wasSuccessful() ? 0 : 1);
    }

    /**
     * Activity controllers in launch order, root first; the last entry is the screen top returns,
     * so the list must not be empty once run has opened MainActivity.
     */
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * One controller per service class name, reused for every start so one instance gets all
     * onStartCommand calls; SimpleVPN's entry is put here before any start, so the bound binder
     * and the started service belong to the same object.
     */
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Names of services already created; a false result from Set.add on a repeat name keeps create
     * to one call per service.
     */
    final Set<String> created = new HashSet<>();
    /**
     * Bound plus unbound connection count seen at the last settle, used to tell how many newly
     * recorded service starts came from bindService.
     */
    int binds;
    /**
     * The consent intent the app started for a result and still waits on; while it is set, settle
     * takes no further for-result starts, and "allow" answers it and clears it.
     */
    Intent pendingConsent;
    /**
     * The toast already printed, compared by reference so the same toast object is not printed
     * again on later settles.
     */
    CharSequence lastToast;

    @Test
    public void run() throws Exception {
        Backend.start();
        VpnServer.start();
        // The VPN service's binder, for the app's bindService: it is created when started
        ServiceController<SimpleVPN> vpn = Robolectric.buildService(SimpleVPN.class);
        services.put(SimpleVPN.class.getName(), vpn);
        // vpn.get() gives the instance without calling create; registering its onBind binder means
        // the app's bindService and any later start of SimpleVPN reach the same object held in
        // services.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SimpleVPN.class), vpn.get().onBind(new Intent(RuntimeEnvironment.getApplication(), SimpleVPN.class)));
        open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        // End of input (null) or "quit" ends the loop and the test; blank lines are skipped
        // without settling or printing.
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            if (line.trim().isEmpty()) continue;
            System.out.println("> " + line);
            // A failing command is printed and the session goes on, e.g. an unknown id or a view
            // of the wrong type; settle and show still run afterwards.
            try {
                act(line.trim());
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle();
            show();
        }
    }

    Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    void open(Class<? extends Activity> cls, Intent intent) {
        // setup takes the new activity through create, start, resume and visible before settle
        // handles what it asked for while starting.
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        settle();
    }

    void act(String line) throws Exception {
        // At most three parts, so the last keeps its spaces: "type name hello world" sets the text
        // "hello world".
        String[] w = line.split(" ", 3);
        switch (w[0]) {
            case "type": {
                EditText e = (EditText) find(w[1]);
                e.requestFocus();
                // "type name" with no text clears the field.
                e.setText(w.length > 2 ? w[2] : "");
                break;
            }
            case "tap":
                if (w.length > 2) {
                    // "tap list 3 icon" gives adapter position 3 and the child id icon inside that
                    // item.
                    String[] at = w[2].split(" ");
                    RecyclerView list = (RecyclerView) find(w[1]);
                    // A fixed 1080x1920 layout makes the RecyclerView create view holders; a
                    // position that does not fit in that area has no holder, and the next line
                    // then throws.
                    list.measure(0, 0);
                    list.layout(0, 0, 1080, 1920);
                    View item = list.findViewHolderForAdapterPosition(Integer.parseInt(at[0])).itemView;
                    (at.length > 1 ? item.findViewById(id(at[1])) : item).performClick();
                } else {
                    find(w[1]).performClick();
                }
                break;
            case "choose": {
                AdapterView<?> spinner = (AdapterView<?>) find(w[1]);
                for (int i = 0; i < spinner.getCount(); i++) {
                    // An item matches by its shown text or by its index as a string; the first
                    // match is selected, and no match leaves the selection unchanged.
                    if (itemText(spinner, i).equals(w[2]) || String.valueOf(i).equals(w[2])) {
                        spinner.setSelection(i);
                        break;
                    }
                }
                break;
            }
            case "menu":
                shadowOf(top()).clickMenuItem(id(w[1]));
                break;
            case "up": {
                Dialog before = ShadowDialog.getLatestDialog();
                shadowOf(top()).clickMenuItem(android.R.id.home);
                Dialog after = ShadowDialog.getLatestDialog();
                // Robolectric does nothing for Activity.navigateUpTo (NavUtils): the host goes back to the parent
                if (stack.size() > 1 && !top().isFinishing() && (after == before || !after.isShowing())
                        && shadowOf(top()).peekNextStartedActivity() == null) top().finish();
                break;
            }
            case "popup":
                if (ShadowPopupMenu.getLatestPopupMenu() != null) {
                    // Platform PopupMenu, as recorded by ShadowPopupMenu; the AndroidX path below
                    // is skipped.
                    ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(id(w[1]), 0);
                    break;
                }
                // an AndroidX PopupMenu shows its items in a list inside a popup window
                ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
                for (int i = 0; i < items.getCount(); i++)
                    if (((MenuItem) items.getItemAtPosition(i)).getItemId() == id(w[1])) items.performItemClick(null, i, i);
                break;
            case "dialog": {
                Dialog d = ShadowDialog.getLatestDialog();
                // -1, -2 and -3 are DialogInterface's positive, negative and neutral button
                // values; any word other than positive or negative picks neutral.
                int which = w[1].equals("positive") ? -1 : w[1].equals("negative") ? -2 : -3;
                // The AndroidX and platform AlertDialog classes are unrelated, hence two casts;
                // any other dialog type throws ClassCastException.
                if (d instanceof AlertDialog) ((AlertDialog) d).getButton(which).performClick();
                else ((android.app.AlertDialog) d).getButton(which).performClick();
                break;
            }
            case "back":
                top().onBackPressed();
                break;
            case "allow":
                // Delivers RESULT_OK for the recorded consent intent to the top activity; with no
                // consent pending, the intent passed is null.
                shadowOf(top()).receiveResult(pendingConsent, Activity.RESULT_OK, null);
                pendingConsent = null;
                // A null prepare result makes later VpnService.prepare calls report that consent
                // is already given.
                ShadowVpnService.setPrepareResult(null);
                break;
            case "ping": {
                // The system's side of the VPN interface sends an ICMP echo request to 8.8.8.8
                final java.io.RandomAccessFile device = ShadowTunBuilder.device();
                device.write(new byte[]{0x45, 0, 0, 28, 0, 1, 0, 0, 64, 1, 0, 0, 10, 8, 0, 2, 8, 8, 8, 8,
                        8, 0, (byte) 0xf7, (byte) 0xfe, 0, 1, 0, 0});
                final byte[] b = new byte[1500];
                // The read runs on its own thread with a 10-second limit, so a device that never
                // answers raises a timeout that run prints instead of blocking the console.
                int n = java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> device.read(b)).get(10, TimeUnit.SECONDS);
                // The reply is read at fixed offsets: the ICMP type at 20 and the source address
                // at 12..15, which fit an IPv4 header without options.
                System.out.println("(device) " + n + " bytes back: ICMP type " + b[20] + " from " + (b[12] & 0xff) + "." + (b[13] & 0xff)
                        + "." + (b[14] & 0xff) + "." + (b[15] & 0xff));
                Thread.sleep(100);
                break;
            }
            case "wait":
                // Sleeps on the console thread so background threads can work; main-looper work
                // they queue is run by the settle that follows.
                Thread.sleep(Long.parseLong(w[1]));
                break;
            // Nothing to do: run prints the screen after every command.
            case "show":
                break;
            default:
                // Any unknown word, "help" included, prints this list.
                System.out.println("commands: type <id> <text> | tap <id> | tap <list> <item> [child id]"
                        + " | choose <id> <text or index> | menu <id> | up | popup <id> | dialog positive|negative|neutral"
                        + " | back | allow | ping | wait <ms> | show | quit (an <id> may be a path: parent/child id or child index)");
        }
    }

    /** Lets queued work run and does the host's part for what the app asked the system for. */
    void settle() {
        // Up to 20 rounds. Each round runs the main looper for 100 ms and handles one activity
        // start, for-result starts, all service starts and one finish, and the loop stops at the
        // first round with no activity start, service start or finish. An activity that finishes
        // as soon as it opens takes two rounds.
        for (int round = 0; round < 20; round++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            boolean more = false;
            Activity top = top();
            // Application-level starts are taken first; only one start is handled per round, and
            // any others wait for later rounds.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) next = shadowOf(top).getNextStartedActivity();
            // Explicit intents become screens; an intent with only an action is printed as a
            // request to the system.
            if (next != null && next.getComponent() != null) {
                more = true;
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    // A class already on the stack is brought back: everything above it is
                    // destroyed and it restarts, so [Main, Settings, About] with a start of Main
                    // leaves [Main].
                    int at = indexOf(cls);
                    if (at >= 0) {
                        while (stack.size() > at + 1) stack.remove(stack.size() - 1).pause().stop().destroy();
                        stack.get(at).restart().resume();
                    } else {
                        // The current top is only paused, not stopped, before the new one opens;
                        // open's own settle runs nested inside this one.
                        stack.get(stack.size() - 1).pause();
                        open(cls, next);
                    }
                } catch (ClassNotFoundException e) {
                    System.out.println("! no activity " + next);
                }
            } else if (next != null && next.getAction() != null) {
                System.out.println("(system) " + next.getAction() + " " + next.getData());
            }
            ShadowActivity.IntentForResult forResult;
            // Stops at the first start with a non-negative request code; later ones stay recorded
            // until allow clears the pending consent.
            while (pendingConsent == null && (forResult = shadowOf(top).getNextStartedActivityForResult()) != null) {
                // plain startActivity calls are listed here too, with request code -1
                if (forResult.requestCode >= 0) {
                    pendingConsent = forResult.intent;
                    System.out.println("(system) the app asks for VPN consent: type \"allow\" to grant it");
                }
            }
            // Robolectric records each bindService as a started service too: those of SimpleVPN (the
            // only one the app binds, without BIND_AUTO_CREATE) are no start
            int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size()
                    + shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size();
            // Example: one new bindService since the last settle raises bound by 1, so the first
            // SimpleVPN start recorded in this pass is dropped and a second one is started for
            // real.
            int skip = bound - binds;
            binds = bound;
            Intent service;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                more = true;
                if (skip > 0 && service.getComponent().getClassName().equals(SimpleVPN.class.getName())) skip--;
                else startService(service);
            }
            // One finishing top per round is destroyed and the activity below restarted; a
            // finishing root stays on the stack.
            if (stack.size() > 1 && top().isFinishing()) {
                more = true;
                stack.remove(stack.size() - 1).pause().stop().destroy();
                stack.get(stack.size() - 1).restart().resume();
            }
            if (!more) break;
        }
        // Checked once after all rounds, so only the latest toast is printed.
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && toast != lastToast) System.out.println("(toast) " + toast);
        lastToast = toast;
    }

    @SuppressWarnings("unchecked")
    void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        // Builds and stores a controller the first time a class is named; the intent is set again
        // on every start, so onStartCommand sees the newest one.
        ServiceController<? extends Service> controller = services.get(name);
        try {
            if (controller == null) {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent);
                services.put(name, controller);
            }
            // create runs only on a service's first start, then every start calls onStartCommand.
            if (created.add(name)) controller.create();
            controller.withIntent(intent).startCommand(0, services.size());
        } catch (ClassNotFoundException e) {
            System.out.println("! no service " + name);
        }
    }

    int indexOf(Class<?> cls) {
        // Exact class match, lowest index first; -1 when the class is not on the stack.
        for (int i = 0; i < stack.size(); i++) if (stack.get(i).get().getClass() == cls) return i;
        return -1;
    }

    int id(String name) {
        // The app's ids come first, then the platform's, e.g. home or list; a name in neither
        // gives 0, which matches no view or menu item.
        int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
        return id != 0 ? id : top().getResources().getIdentifier(name, "id", "android");
    }

    /** A view by id; "a/b/2" is view b inside view a, then that view's child 2 (for views without an id). */
    View find(String name) {
        String[] path = name.split("/");
        Dialog d = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first, so an id also used on the screen behind it resolves
        // to the dialog's view.
        View v = d != null && d.isShowing() ? d.findViewById(id(path[0])) : null;
        if (v == null) v = top().findViewById(id(path[0]));
        for (int i = 1; i < path.length && v != null; i++)
            v = path[i].matches("\\d+") ? ((ViewGroup) v).getChildAt(Integer.parseInt(path[i])) : v.findViewById(id(path[i]));
        if (v == null) throw new IllegalArgumentException("no view " + name + " on this screen");
        return v;
    }

    String itemText(AdapterView<?> spinner, int position) {
        // A fresh item view is built from the adapter, so the text is what the item shows rather
        // than the adapter's item object.
        View item = spinner.getAdapter().getView(position, null, spinner);
        StringBuilder s = new StringBuilder();
        texts(item, s);
        return s.toString().trim();
    }

    void texts(View v, StringBuilder s) {
        // Hidden or gone views and all views under them add nothing.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) s.append(((TextView) v).getText()).append(' ');
        if (v instanceof ImageView && v.getContentDescription() != null) s.append('[').append(v.getContentDescription()).append("] ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), s);
    }

    void show() {
        System.out.println("== " + top().getClass().getSimpleName() + " \"" + top().getTitle() + "\"");
        print(top().getWindow().getDecorView(), "  ");
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            System.out.println("  -- dialog");
            print(d.getWindow().getDecorView(), "    ");
        }
        System.out.flush();
    }

    void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        // Views without an id get no name; safeName also gives an empty name when the id is not a
        // resource entry.
        String name = v.getId() > 0 ? safeName(v) : "";
        String line = null;
        if (v instanceof Spinner) {
            Spinner s = (Spinner) v;
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < s.getCount(); i++) items.append(i == 0 ? "" : " | ").append(itemText(s, i));
            line = "spinner " + name + " [" + (s.getSelectedItemPosition() < 0 ? "" : itemText(s, s.getSelectedItemPosition()))
                    + "] of: " + items;
        } else if (v instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) v;
            // The same forced layout as tap, so only the children that fit are printed, while the
            // count covers every adapter item.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            System.out.println(indent + "list " + name + " (" + (list.getAdapter() == null ? 0 : list.getAdapter().getItemCount()) + " items)");
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder s = new StringBuilder();
                texts(list.getChildAt(i), s);
                System.out.println(indent + "  " + i + ": " + s.toString().trim());
            }
            return;
        } else if (v instanceof CompoundButton) {
            line = v.getClass().getSimpleName() + " " + name + " " + (((CompoundButton) v).isChecked() ? "[on]" : "[off]")
                    + " \"" + ((TextView) v).getText() + "\"";
        } else if (v instanceof EditText) {
            EditText e = (EditText) v;
            line = "edit " + name + " \"" + e.getText() + "\"" + (e.getHint() != null ? " hint \"" + e.getHint() + "\"" : "")
                    + (e.getError() != null ? " error \"" + e.getError() + "\"" : "");
        } else if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty text view that is not clickable prints nothing.
            if (t.getText().length() > 0 || v.isClickable())
                line = (v.isClickable() ? "button " : "text ") + name + " \"" + t.getText() + "\""
                        + (t.getError() != null ? " error \"" + t.getError() + "\"" : "");
        } else if (v instanceof ProgressBar) {
            ProgressBar p = (ProgressBar) v;
            line = "progress " + name + " " + p.getProgress() + "/" + p.getMax();
        } else if (v.isClickable() && v.getId() > 0) {
            line = "button " + name;
        }
        if (line != null) System.out.println(indent + line);
        // AdapterView children are not walked because a spinner's items are already listed;
        // RecyclerView returned earlier.
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
        }
    }

    String safeName(View v) {
        try {
            // getResourceEntryName throws for an id that is not a resource entry, for example one
            // from View.generateViewId.
            return "#" + v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "";
        }
    }
}
