/*
 * A base class that drives the app's screens the way a user does, running the paused main looper
 * while it waits for the app's replies. Each test starts the server with reset data and clears app
 * state that would leak between tests. Helpers launch the app and log in, follow the Intents the
 * app starts by building each screen from them, type and click by view id, read lists after laying
 * them out, and poll for toasts, alerts and the end of loading. The screen built last is kept in
 * controller so that a test can move it through its life cycle.
 */
package com.telvolia.ylcrmapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telvolia.ylcrmapp.qcode.CaptureActivity;
import com.telvolia.ylcrmapp.ui.InitActivity;
import com.telvolia.ylcrmapp.ui.LoginActivity;
import com.telvolia.ylcrmapp.ui.LoginORegisterActivity;
import com.telvolia.ylcrmapp.ui.MainTabActivity;
import com.telvolia.ylcrmapp.ui.MemberInfoActivity;
import com.telvolia.ylcrmapp.ui.MemberQueryActivity;
import com.telvolia.ylpmapp.R;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.security.Permission;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIn;

/** Drives the app's screens as a user does, against the service stand-in. */
@RunWith(AppRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = { RealTabHost.class, RealTabHost.Spec.class })
public abstract class AppTest {
    protected StandIn server;

    @Before
    public void startStandIn() throws Exception {
        server = StandIn.start();
        // reset() returns the data to its seed, so each test sees the seeded data whatever earlier
        // tests wrote.
        server.reset();
        // The service is reached over TLS only: a plain-HTTP call goes to a closed port and fails.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        Field active = BaseActivity.class.getDeclaredField("isActive");
        active.setAccessible(true);
        // BaseActivity.isActive is static. Setting it false here starts every test the same way,
        // whatever an earlier test left in it.
        active.set(null, false);
        // Robolectric's host can't start an activity inside another (the tabs' LocalActivityManager)
        // while the SDK-sandbox activity check is on: turn that check off.
        Class<?> flags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
        // The proxy answers false to every method of the flags interface.
        ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS",
                Proxy.newProxyInstance(flags.getClassLoader(), new Class<?>[] { flags }, (p, m, a) -> false));
    }

    /** The app's process ends with the test: its poll must not outlive it. */
    @After
    public void stopPoll() {
        ((MCApplication) RuntimeEnvironment.getApplication()).stopGetNewMsg();
    }

    /** Runs the main looper until the condition holds or 15 s pass. */
    protected void waitFor(String what, BooleanSupplier condition) {
        if (!waitFor(what, condition, 15000))
            fail("timed out waiting for " + what);
    }

    /** Runs the main looper until the condition holds (true) or the time is up (false). */
    protected boolean waitFor(String what, BooleanSupplier condition, long millis) {
        // Time is measured on the wall clock and the loop sleeps between passes, so work off the
        // main thread gets real time. idle() runs only what is already queued on the main looper.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked only after each idle, and the call returns false once the
            // deadline passes.
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /** Waits for the app to start the given screen, then builds it from the app's own Intent. */
    protected <T extends Activity> T next(Class<T> screen) {
        // open builds a new activity from that Intent rather than letting the app's startActivity
        // run it.
        return open(screen, started(screen));
    }

    /** Waits for the app to start the given screen; returns the app's Intent. */
    protected Intent started(Class<?> screen) {
        final Intent[] started = new Intent[1];
        waitFor(screen.getSimpleName(), () -> {
            // Each call pops one recorded Intent. Intents for other screens are dropped, so
            // screens started on the way are skipped.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()))
                started[0] = i;
            return started[0] != null;
        });
        return started[0];
    }

    /**
     * Plays the scanner the caller started: the host's camera hands it a preview frame holding each
     * code (continuous mode then confirms), and its result goes back to the caller.
     */
    protected void scan(Activity caller, String... codes) throws Exception {
        Intent request = started(CaptureActivity.class);
        Activity capture = open(CaptureActivity.class, request);
        // The scanner's private camera field is the one whose shadow is fed the frames.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        for (String code : codes) {
            BitMatrix m = new QRCodeWriter()
                    .encode(code, BarcodeFormat.QR_CODE, size.width, size.height);
            // A YUV 4:2:0 frame holds width×height bytes of luminance followed by half as many
            // bytes of chroma, so 640×480 needs 460,800 bytes.
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            Arrays.fill(frame, (byte) 128);
            for (int y = 0; y < size.height; y++)
                for (int x = 0; x < size.width; x++)
                    frame[y * size.width + x] = m.get(x, y) ? 0 : (byte) 255;
            shadowOf(camera).invokePreviewCallback(frame);
        }
        if (request.getBooleanExtra("iscontinuous", false))
            click(capture, R.id.return_scan_result);
        // capture was built apart from caller, so nothing links the two. The result is delivered
        // to caller by hand, paired with the original request Intent.
        shadowOf(caller).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the app starts, whatever it is. */
    protected Intent nextIntent() {
        final Intent[] started = new Intent[1];
        waitFor("a started screen", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The controller of the screen built last, to move it through its life cycle. */
    protected ActivityController<?> controller;

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent);
        controller = c;
        // setup() takes the activity through create, start, post-create and resume, and makes it
        // visible.
        T a = c.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Starts the app from the manifest's launcher; returns the splash. */
    protected InitActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.telvolia.ylpmapp");
        return open(InitActivity.class, launch);
    }

    /** Starts the app and logs in with the seeded staff account; returns the tabs on the home page. */
    protected MainTabActivity login() {
        return login("zhangsan", "abc123", false);
    }

    protected MainTabActivity login(String user, String password, boolean keep) {
        launch();
        LoginORegisterActivity chooser = next(LoginORegisterActivity.class);
        click(chooser, R.id.mainLogin);
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.user_name, user);
        type(login, R.id.user_pwd, password);
        ((CheckBox) login.findViewById(R.id.cb_keepPwd)).setChecked(keep);
        click(login, R.id.login);
        // Returns once the tabs are started, even if the app goes on to start another screen as
        // well.
        return next(MainTabActivity.class);
    }

    /** The screen a tab shows. */
    protected Activity tab(MainTabActivity tabs, String tag) {
        // Tags name the tab activities: tab0 is the home page, and the tests use tab2 for members
        // and tab3 for visits.
        return tabs.getLocalActivityManager().getActivity(tag);
    }

    /** Lays a view out on a tall screen, as the host does before it draws. */
    protected static void layOut(View v) {
        // The size is exactly 480 by 4000 pixels, tall enough that the lists in these tests build
        // a child view for every row, not only the few a phone screen would show.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 4000);
    }

    /** Lays the list out as the screen shows it; returns its rows. */
    protected List<View> rows(Activity a, int listId) {
        ListView list = a.findViewById(listId);
        layOut(list);
        List<View> rows = new ArrayList<>();
        // Children that aren't VISIBLE are left out, so the count is the number of rows a user
        // would see.
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).getVisibility() == View.VISIBLE)
                rows.add(list.getChildAt(i));
        return rows;
    }

    /** The texts of each row of a list. */
    protected List<List<String>> rowTexts(Activity a, int listId) {
        List<List<String>> out = new ArrayList<>();
        for (View row : rows(a, listId))
            out.add(texts(row));
        return out;
    }

    /** Taps a row of a list. */
    protected void clickRow(Activity a, int listId, int position) {
        ListView list = a.findViewById(listId);
        // Children are indexed from the first visible item: with item 3 first on screen, position
        // 5 is child 2.
        View row = rows(a, listId).get(position - list.getFirstVisiblePosition());
        // performItemClick calls the list's item listener as a tap would, passing the adapter's id
        // for that position.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a row of the choice list (ChoiceItemDialog, DropDownDialog) shown last. */
    protected void pickInDialog(int position) {
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d.findViewById(R.id.lst);
        layOut(list);
        // The position doubles as the row id passed to the listener.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the screen's loading dialog is gone: its reply has come. */
    protected void waitLoaded(Activity a) {
        // The id is the one BaseActivity uses for its progress dialog. The wait ends when the
        // shadow holds no dialog under that id.
        waitFor("loading", () -> shadowOf(a).getDialogById(BaseActivity.DIALOG_PROGRESS) == null);
    }

    /** Once the screen's loading dialog is gone (its choice list has come), taps a picker and picks a row. */
    protected void pickWhenLoaded(Activity a, int picker, int position) {
        waitLoaded(a);
        click(a, picker);
        pickInDialog(position);
    }

    /** Sets the date picker shown last and confirms it. */
    protected void pickDate(String date) {
        // Expects the date as year-month-day text, as day() produces it.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String[] ymd = date.split("-");
        // DatePicker months start at 0, so month 3 in the text is passed as 2.
        d.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls a list to its end, as a user does to load the next page. */
    protected void scrollToEnd(Activity a, int listId) {
        ListView list = a.findViewById(listId);
        // Laying the list out first creates its children, so its last visible position reaches the
        // end before the listener looks.
        rows(a, listId);
        // The app's listener is read from AbsListView's private field and called with the idle
        // state, as if a fling had just stopped at the bottom.
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String day(int fromToday) {
        // Returns ISO year-month-day text, with negative values for past days: day(-100) is a
        // hundred days before today.
        return LocalDate.now().plusDays(fromToday).toString();
    }

    /** Clicks a button of the dialog shown last. */
    protected void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in, looks the member up by phone from the home page, and opens her function bar. */
    protected MemberInfoActivity member(String mobile) {
        click(tab(login(), "tab0"), R.id.memberQueryBtn);
        Activity query = next(MemberQueryActivity.class);
        type(query, R.id.phoneNumET, mobile);
        click(query, R.id.queryBtn);
        MemberInfoActivity info = next(MemberInfoActivity.class);
        // Points arrive in a later reply, so the function bar is opened only once they show.
        waitFor("points", () -> !text(info, R.id.balancePoints).isEmpty());
        click(info, R.id.extraFunBtn);
        return info;
    }

    protected void click(Activity a, int id) {
        View v = a.findViewById(id);
        // Fails with the id and the screen when the view is absent, rather than with a null
        // pointer.
        assertNotNull("no view " + id + " on " + a, v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Sets the text directly, with no key events. Text watchers still fire.
    protected void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected void waitForToast(String text) {
        // Compares only the latest toast, so a matching toast that another has already replaced is
        // missed.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for an AlertDialog showing the message; returns it. */
    protected AlertDialog waitForAlert(String message) {
        final AlertDialog[] found = new AlertDialog[1];
        waitFor("dialog " + message, () -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Searches newest first and stops at the first showing AlertDialog whose message
            // equals the text exactly.
            for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--)
                if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()
                        && message.equals(String.valueOf(shadowOf((AlertDialog) shown.get(i)).getMessage())))
                    found[0] = (AlertDialog) shown.get(i);
            return found[0] != null;
        });
        return found[0];
    }

    /** Every text shown in the view tree. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        // Buttons and edit fields are TextViews too. Empty texts are skipped, and texts are
        // collected depth-first in tree order.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Runs an action that must end the app with System.exit. */
    protected void expectExit(Runnable action) {
        // The guard allows every permission, so the test keeps working and the finally block can
        // remove the guard again. Only System.exit is turned into an exception.
        SecurityManager exitGuard = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new AppExited();
            }
        };
        System.setSecurityManager(exitGuard);
        try {
            action.run();
            // fail() throws an AssertionError, which the catch below lets through. The finally
            // block still removes the guard.
            fail("the app did not exit");
        } catch (AppExited expected) {
        } finally {
            System.setSecurityManager(null);
        }
    }

    static class AppExited extends SecurityException {
    }
}
