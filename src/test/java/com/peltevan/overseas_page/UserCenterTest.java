/*
 * Covers the user centre that GLPSDK opens for a logged-in guest. setUp logs in as a guest and
 * starts MTPUsercenterRootActivity, and each test taps views found through SdkHost.shown and
 * checks the texts, callbacks, toasts and activities that follow. tap idles the main looper so
 * posted UI work has run before the next lookup. untilShows polls through host.until where a
 * result depends on the server. Tests cover the account header and inherit code, support, logout,
 * language switching and how it persists, provider binding and unbinding, and email binding with
 * its code timer and input checks.
 */
package com.peltevan.overseas_page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peltevan.mtsdk.MTSDK;
import com.peltevan.mtsdk.SdkHost;
import com.peltevan.overseas_page.view.activity.MTPUsercenterRootActivity;
import com.peltevan.overseas_page.view.widget.XCRoundImageView;
import com.peltevan.utils.ResUtil;
import com.teldevo.support.activity.HomeActivity;

import java.time.Duration;

import mtp.peltevan.com.overseas.view.NoInterfacePassportActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The user centre as GLPSDK opens it for a logged-in guest, and its pages. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private SdkHost host;
    /**
     * The centre started in setUp; tests check that it finishes after logout, closing or a
     * language change.
     */
    private MTPUsercenterRootActivity centre;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
        host.initWithScreens();
        GLPSDK.getInstance().guestLogin(host.activity());
        assertTrue(host.next().startsWith("onLogin 0 "));
        GLPSDK.getInstance().startUserCenter(host.activity());
        centre = host.started(MTPUsercenterRootActivity.class).get();
    }

    private View view(String id) {
        View view = SdkHost.shown(ResUtil.getId(id));
        // Fails with the id in the message when the view is not shown, so a missing view is
        // reported here instead of as a NullPointerException in the caller.
        assertTrue(id + " shown", view != null);
        return view;
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Lets the app run until the view with this id shows this text. */
    private void untilShows(String id, String text) {
        host.until(id + " showing " + text, () -> {
            // The view is looked up again on every poll because it may not be shown yet, or may be
            // replaced.
            TextView view = (TextView) SdkHost.shown(ResUtil.getId(id));
            return view != null && view.getText().toString().equals(text);
        });
    }

    private void tap(String id) {
        view(id).performClick();
        // Without this idle, a page switch posted by the click would not have happened when the
        // next view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheAccountAndItsInheritCode() {
        XCRoundImageView avatar = (XCRoundImageView) view("iv_avatar");
        // A guest without a picture shows the moren drawable.
        assertEquals(ResUtil.getDrawable("moren"), shadowOf(avatar.getDrawable()).getCreatedFromResId());
        assertEquals("Guest", text("user_nick"));

        // The code is fetched through MTSDK first. Seeing the same code after create_inherit shows
        // that both paths give the account the same code.
        MTSDK.getInstance().getInheritCode(host.activity());
        String code = host.next().substring("onInheritCode 0 ".length());
        tap("create_inherit");
        untilShows("inherit_code", code);
        // A long click copies the code to the clipboard and confirms with the inherit_copy toast.
        view("inherit_code").performLongClick();
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getText().toString());
        assertEquals(ResUtil.getStringToString("inherit_copy"), ShadowToast.getTextOfLatestToast());

        centre.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        tap("nav_close");
        assertTrue(centre.isFinishing());
    }

    @Test
    public void theInheritCodeStaysWhenThePlayerComesBack() {
        tap("create_inherit");
        // Tapping create_inherit with no earlier request makes the SDK report the code as an
        // onInheritCode callback, which is read here.
        String code = host.next().substring("onInheritCode 0 ".length());
        untilShows("inherit_code", code);
        // the player switches to another app and back
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming through the instrumentation stands for leaving the app and coming
        // back. The code has to be shown again afterwards, not cleared.
        android.callActivityOnPause(centre);
        android.callActivityOnResume(centre);
        shadowOf(Looper.getMainLooper()).idle();
        untilShows("inherit_code", code);
    }

    @Test
    public void customerServiceOpensTheSupportHome() {
        tap("customer_service");
        // Support opens by starting an activity, which Robolectric records, so the next started
        // intent must name HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutClosesIt() {
        tap("logout_submit");
        assertEquals("onLogout", host.next());
        assertTrue(centre.isFinishing());
    }

    @Test
    public void languagePageBringsTheCentreBackInTheChosenLanguage() {
        tap("language_setting");
        ListView list = (ListView) view("list_view");
        // Row 3 is checked to be the Japanese entry before it is clicked, so the click is known to
        // choose Japanese.
        assertEquals("日本語", ((TextView) list.getAdapter().getView(3, null, list).findViewById(ResUtil.getId("tv_language"))).getText());
        shadowOf(list).performItemClick(3);
        // The choice passes through NoInterfacePassportActivity and finishes the centre. The
        // centre started again afterwards shows its texts, including the guest nickname, in
        // Japanese.
        host.started(NoInterfacePassportActivity.class);
        assertTrue(centre.isFinishing());
        host.started(MTPUsercenterRootActivity.class);
        assertEquals("アカウント連携", text("tv_account"));
        assertEquals("ゲスト", text("user_nick"));
    }

    @Test
    public void theLanguageStaysOnTheNextStart() throws Exception {
        MTSDK.getInstance().changeLanguage(host.activity(), "zh-hk");
        host.started(NoInterfacePassportActivity.class);
        // After a restart the saved language is not applied yet, so the guest string is still
        // English. It switches only once init and the passport activity run again.
        host.restart();
        assertEquals("Guest", ResUtil.getStringToString("guest"));
        host.initWithScreens();
        host.started(NoInterfacePassportActivity.class);
        assertEquals("遊客", ResUtil.getStringToString("guest"));
    }

    @Test
    public void bindPageBindsAnUnboundProviderAndUnbindsABoundOne() {
        tap("bind_account");
        assertEquals("Bind Google", text("google_bind"));
        tap("google_bind");
        // Binding a provider that is not bound shows no unbind box. The sign-in is completed with
        // signIn(true), and the button then reads Bound.
        assertNull(SdkHost.shown(ResUtil.getId("unbind_current")));
        host.signIn(true);
        untilShows("google_bind", "Bound");
        // Only the chosen provider changes; Facebook still offers binding.
        assertEquals("Bind Facebook", text("facebook_bind"));

        // Tapping a bound provider asks to unbind instead. Confirming returns the button to its
        // bind text once the box is gone.
        tap("google_bind");
        assertEquals("Unbind your google account?", text("unbind_current"));
        tap("btn_confirm");
        host.until("the unbind", () -> SdkHost.shown(ResUtil.getId("unbind_current")) == null);
        assertEquals("Bind Google", text("google_bind"));
    }

    /** An account made by a provider's login: no inherit code, and that provider stays bound. */
    @Test
    public void aProvidersOwnAccountHasNoInheritRowNorUnbindBox() {
        // Switches to an account created by a provider's own login, then reopens the centre for
        // it.
        GLPSDK.getInstance().logout(host.activity());
        host.next();
        MTSDK.getInstance().twitterLogin(host.activity());
        host.signIn(true);
        assertTrue(host.next().startsWith("onLogin 0 "));
        GLPSDK.getInstance().startUserCenter(host.activity());
        host.started(MTPUsercenterRootActivity.class);
        assertNull(SdkHost.shown(ResUtil.getId("create_inherit")));
        tap("bind_account");
        assertEquals("Bound", text("twitter_bind"));
        tap("twitter_bind");
        // Tapping the provider that made the account gives the primary_account toast and never
        // opens the unbind box.
        assertEquals(ResUtil.getStringToString("primary_account"), ShadowToast.getTextOfLatestToast());
        assertNull(SdkHost.shown(ResUtil.getId("unbind_current")));
    }

    @Test
    public void emailPageMailsACodeOnceAMinuteAndBindsAndUnbindsWithIt() {
        // A fresh address each run, from nanoTime, keeps the server's outbox for it empty at
        // first, so the counts of 1 and 2 below hold.
        String address = "player" + System.nanoTime() + "@mail.example";
        tap("bind_account");
        tap("mail_bind");
        assertEquals("Bind email", text("tv_title"));
        ((EditText) view("input_email")).setText(address);
        tap("btn_get_code");
        Button getCode = (Button) view("btn_get_code");
        // After a request the button is disabled and counts down. Idling 30 seconds leaves 30s on
        // it, so the count starts at 60. After 30 + 31 = 61 seconds it is enabled again with its
        // label restored.
        assertFalse(getCode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("30s", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(getCode.isEnabled());
        assertEquals("Get code", getCode.getText().toString());
        // The mail arrives through the server, so the test polls until exactly one has been sent
        // and uses it as the code.
        host.until("the code", () -> SdkHost.server.outbox(address).size() == 1);
        ((EditText) view("input_email_code")).setText(SdkHost.server.outbox(address).get(0));
        tap("submit");
        untilShows("mail_bind", "Bound");

        // Unbinding uses the same page with a second code, which is the mail at index 1 once the
        // outbox holds two.
        tap("mail_bind");
        assertEquals("Unbind email", text("tv_title"));
        ((EditText) view("input_email")).setText(address);
        tap("btn_get_code");
        host.until("the code", () -> SdkHost.server.outbox(address).size() == 2);
        ((EditText) view("input_email_code")).setText(SdkHost.server.outbox(address).get(1));
        tap("submit");
        untilShows("mail_bind", "Bind email");
    }

    @Test
    public void emailPageChecksTheAddressAndTheCode() {
        tap("bind_account");
        tap("mail_bind");
        EditText email = (EditText) view("input_email");
        EditText code = (EditText) view("input_email_code");
        // Checks run in this order: an empty address on submit, an address without a domain on get
        // code, then a missing code, then a code the server rejects.
        tap("submit");
        assertEquals(ResUtil.getStringToString("email_empty"), text("email_error"));
        email.setText("player");
        tap("btn_get_code");
        assertEquals(ResUtil.getStringToString("email_error"), text("email_error"));
        email.setText("player@mail.example");
        tap("submit");
        assertEquals(ResUtil.getStringToString("code_empty"), text("code_error"));
        code.setText("123");
        tap("submit");
        assertEquals(ResUtil.getStringToString("code_error"), text("code_error"));
    }
}
