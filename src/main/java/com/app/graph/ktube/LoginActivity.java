/*
 * Checks that both fields are filled, asks Firebase Authentication to sign in with them, and on
 * success opens MainActivity and closes itself; on failure it shows the error and stays. Only a
 * sign-in that succeeds leaves this screen, so MainActivity's redirect here for a signed-out user
 * cannot loop back on its own.
 */
package com.app.graph.ktube;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Signs the user in with an email and a password, then opens the home screen.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Read on every tap of the sign-in button, so the current text is what gets sent.
     */
    private EditText inputEmail, inputPassword;
    private FirebaseAuth auth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Set before the button gets its listener, so a tap always finds it ready.
        auth = FirebaseAuth.getInstance();

        inputEmail = (EditText) findViewById(R.id.email);
        inputPassword = (EditText) findViewById(R.id.password);
        Button btnLogin = (Button) findViewById(R.id.sign_in_button);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed, but the password is not, so leading or trailing spaces in
                // a password count as part of it.
                String email = inputEmail.getText().toString().trim();
                String password = inputPassword.getText().toString();

                // An empty field is marked and nothing is sent, as CreateProfileActivity marks its
                // fields.
                if (TextUtils.isEmpty(email)) {
                    inputEmail.setError("Email required!");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    inputPassword.setError("Password required!");
                    return;
                }

                // The result arrives asynchronously; nothing else happens on the tap until it
                // does.
                auth.signInWithEmailAndPassword(email, password)
                        .addOnCompleteListener(LoginActivity.this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (!task.isSuccessful()) {
                                    // A failed task carries the reason as its exception, for
                                    // example a wrong password or an unknown email, and its
                                    // message is shown.
                                    Toast.makeText(LoginActivity.this, "Sign in failed: " + task.getException().getMessage(), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                // Finishing means Back from the home screen does not return to the
                                // login form.
                                finish();
                            }
                        });
            }
        });
    }
}
