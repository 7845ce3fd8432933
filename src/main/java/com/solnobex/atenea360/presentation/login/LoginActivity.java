/*
 * Logs the user in against the web service and, on success, moves on to MainActivity and closes
 * itself. Credentials come either from the two text fields, through the sign-in button and
 * login(), or from the values kept in App.preferences, through autoLogin(). Both paths end in
 * loginCall(), whose asynchronous callback writes the returned token, user and password back into
 * App.preferences and starts the main screen. The progress dialog is created only on the button
 * path, so each callback dismisses it only when it exists.
 */
package com.solnobex.atenea360.presentation.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnobex.atenea360.App;
import com.solnobex.atenea360.R;
import com.solnobex.atenea360.entities.Token;
import com.solnobex.atenea360.presentation.main.MainActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    @BindView(R.id.etEmail)
    EditText etEmail;
    @BindView(R.id.etPassword)
    EditText etPassword;
    @BindView(R.id.btnSignIn)
    TextView btnSignIn;
    @BindView(R.id.textView)
    TextView btRegister;

    String token = "";
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);


        // Auto-login runs whenever the launching intent carries any extras at all, whatever their
        // keys, and it shows no progress dialog.
        if (getIntent().getExtras() != null) {
            autoLogin();

        }

            btnSignIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both fields are trimmed, so input that is only whitespace counts as empty.
                    // The non-short-circuit | evaluates both checks but gives the same outcome as
                    // ||.
                    if (etEmail.getText().toString().trim().equals("") |
                            etPassword.getText().toString().trim().equals("")) {
                        Toast.makeText(getApplicationContext(),
                                "Es necesario usuario y contraseña para continuar.",
                                Toast.LENGTH_LONG).show();

                    } else {
                        login();

                    }
                }
            });

            // The view bound as btRegister does not register in the app; it opens an external
            // browser at a fixed address.
            btRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://admin.example/"));
                    startActivity(browserIntent);
                }
            });


    }

    private void autoLogin() {

        final String username = App.preferences.getAccessUsername();
        final String pass = App.preferences.getAccessPass();
        loginCall(username, pass);


    }

    private void login() {

        final String user = etEmail.getText().toString().trim();
        final String password = etPassword.getText().toString().trim();


        // The dialog cannot be cancelled by the user, so it stays until one of the loginCall
        // callbacks dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Cargando...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        loginCall(user, password);

    }

    private void loginCall(final String user, final String password) {

        App.dataWebServices.login(user, password).enqueue(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                // logOut() runs on every HTTP response, successful or not, before any new values
                // are written.
                App.preferences.logOut();
                if (response.isSuccessful()) {

                    // On a successful response the body is read without a null check, and its
                    // token becomes the stored access token.
                    App.preferences.setAccessToken(response.body().getToken());
                    App.preferences.setAccessUsername(user);
                    App.preferences.setAccessPass(password);

                    final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);

                    // This null check matters because the auto-login path reaches this callback
                    // without ever creating a dialog.
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    etEmail.setText("");
                    etPassword.setText("");
                    // Finishing removes the login screen from the back stack, so pressing Back in
                    // MainActivity does not return here.
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Usuario o contraseña incorrectos",
                            Toast.LENGTH_LONG).show();
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                // onFailure covers transport errors where no HTTP response arrived. Wrong
                // credentials reach onResponse instead, as an unsuccessful response.
                Toast.makeText(LoginActivity.this.getApplicationContext(), LoginActivity.this.getString(R.string.no_connection_login), Toast.LENGTH_LONG).show();
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        });

    }

}
