/*
 * Robolectric tests of signing in. They cover a launcher start without a token, a successful
 * sign-in that stores the token and username and opens MainActivity, and a sign-in started on its
 * own with stored credentials when the intent carries "relogin". They also cover the toasts for
 * empty fields, a wrong password and a server that cannot be reached. Sign-in runs asynchronously,
 * so the tests wait on the stored token or on the text of the latest toast.
 */
package com.solnobex.atenea360;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.solnobex.atenea360.presentation.login.LoginActivity;
import com.solnobex.atenea360.presentation.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    @Test
    public void startSendsNewUserToLogin() {
        // The package manager's launch intent is the one the launcher sends, so MainActivity is
        // built as on a cold start.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // MainActivity finishes after starting login, so it does not stay behind it.
        assertEquals(true, main.isFinishing());
    }

    @Test
    public void loginStoresTokenAndOpensMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etEmail)).setText("demo@atenea360.test");
        ((EditText) login.findViewById(R.id.etPassword)).setText("demo1234");
        ((TextView) login.findViewById(R.id.btnSignIn)).performClick();
        // The token is written when the asynchronous sign-in answers, so the wait ends only after
        // success.
        idleUntil(() -> App.preferences.getAccessToken() != null);
        assertEquals("demo@atenea360.test", App.preferences.getAccessUsername());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedLoginAgainWithStoredCredentialsLeavesTheFormWorking() throws Exception {
        // Stored credentials with a wrong password and the "relogin" extra make the screen try to
        // sign in on opening, and that attempt fails.
        App.preferences.setAccessUsername("demo@atenea360.test");
        App.preferences.setAccessPass("antigua");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("relogin", true)).setup().get();
        // After the failed automatic attempt the form still signs in with the right password.
        idleUntil(() -> "Usuario o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.etEmail)).setText("demo@atenea360.test");
        ((EditText) login.findViewById(R.id.etPassword)).setText("demo1234");
        ((TextView) login.findViewById(R.id.btnSignIn)).performClick();
        idleUntil(() -> App.preferences.getAccessToken() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongCredentialsEmptyFieldsAndNoServerShowToasts() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView signIn = login.findViewById(R.id.btnSignIn);
        // Both fields are empty, so the check happens before any request and the toast appears at
        // once.
        signIn.performClick();
        assertEquals("Es necesario usuario y contraseña para continuar.", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.etEmail)).setText("demo@atenea360.test");
        ((EditText) login.findViewById(R.id.etPassword)).setText("mala");
        signIn.performClick();
        idleUntil(() -> "Usuario o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected password leaves no token stored.
        assertNull(App.preferences.getAccessToken());

        // With the server stopped the request cannot connect, which gives a different toast from a
        // rejected password.
        server.stop();
        signIn.performClick();
        idleUntil(() -> login.getString(R.string.no_connection_login).equals(ShadowToast.getTextOfLatestToast()));
    }
}
