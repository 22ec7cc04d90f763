/*
 * Routes by two saved preferences. Without the Registered flag the app goes straight to sign-up.
 * With it, the typed password must equal the stored admin password before the menu opens.
 */
package com.projects.kluster.liveordercnc.activirty;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.util.AppConstants;

// The launcher: an unregistered device goes to SignUpActivity; a registered one asks for the admin password
// saved at registration and opens the main menu.
public class LoginActivity extends AppCompatActivity {

    private EditText editPassword;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences(AppConstants.CLUSTER_PREFERENCES, Context.MODE_PRIVATE);
        // A missing flag reads as false. The return stops onCreate before the login layout is set.
        if (!preferences.getBoolean("Registered", false)) {
            startActivity(new Intent(getApplicationContext(), SignUpActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        editPassword = (EditText) findViewById(R.id.id_login_password);
        findViewById(R.id.id_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = editPassword.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    editPassword.setError("field is required");
                } else if (!password.equals(preferences.getString(AppConstants.REG_ADMIN_PASSWORD, ""))) {
                    editPassword.setError("Wrong password");
                } else {
                    startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                    // Finishing takes the login off the back stack, so back from the menu does not
                    // return to it.
                    finish();
                }
            }
        });
    }
}
