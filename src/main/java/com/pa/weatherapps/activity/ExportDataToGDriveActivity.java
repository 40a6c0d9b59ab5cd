/*
 * The screen shows one of two states on a single card: a sign-in prompt, or the signed-in
 * account's email with an export button. showAccount picks the state from GoogleSignIn's last
 * signed-in account. It runs once in onCreate and again whenever the sign-in activity returns,
 * whatever that result was. Signing in asks for the email and the Drive file scope. Exporting only
 * sends a broadcast. The settings fragment fills the container ResourceIds.Hb below the card.
 */
package com.pa.weatherapps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.services.drive.DriveScopes;
import com.pa.weatherapps.receiver.ServicesAlarmBroadcastReceiverT;
import com.pa.weatherapps.settings.SettingsFragment2;

import app.activity.ThemedActivity;
import app.databinding.CardBinding;
import app.databinding.CardBindingImpl;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.ResourceIds2;

/**
 * The export screen opened from the export notification: Google sign-in for Drive, an export now
 * (the data-export alarm's broadcast, code 5) and the export settings (SettingsFragment2).
 */
public class ExportDataToGDriveActivity extends ThemedActivity {

    /**
     * Assigned in onCreate. showAccount reads it, and showAccount is only reached from onCreate or
     * from the launcher callback, both of which come after that assignment.
     */
    private CardBinding binding;

    /**
     * Registered as a field initializer, so registration happens while the activity is
     * constructed, before it is started. The result is ignored: showAccount re-reads the last
     * signed-in account, so a cancelled sign-in simply shows the sign-in state again.
     */
    private final ActivityResultLauncher<Intent> signInLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> showAccount());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated without a parent and handed to the binding, whose root becomes
        // the content view.
        binding = new CardBindingImpl(null, getLayoutInflater().inflate(LayoutRes.activity_export_data_to_gdrive, null));
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        // onCreate runs again when the activity is recreated, and replace takes out whatever
        // fragment already sits in the container, so it holds a single settings fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(ResourceIds.Hb, new SettingsFragment2())
                .commit();
        showAccount();
    }

    /**
     * Each call sets a new click listener, which replaces the old one, so the button only ever
     * triggers the action that matches the current state.
     */
    private void showAccount() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        // Hidden first so neither state leaves the bar showing.
        binding.progressBar.setVisibility(View.GONE);
        if (account == null) {
            binding.titleText.setText(ResourceIds2.export_sign_in);
            binding.actionButton.setText(ResourceIds2.export_sign_in);
            binding.actionButton.setOnClickListener(v -> signIn());
        } else {
            binding.titleText.setText(account.getEmail());
            binding.actionButton.setText(ResourceIds2.export_now);
            binding.actionButton.setOnClickListener(v -> exportNow());
        }
    }

    private void signIn() {
        // The email is requested because the signed-in state shows it as the title. DRIVE_FILE is
        // the Drive scope added to the default sign-in.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                .build();
        signInLauncher.launch(GoogleSignIn.getClient(this, options).getSignInIntent());
    }

    private void exportNow() {
        binding.progressBar.setVisibility(View.VISIBLE);
        sendBroadcast(new Intent(this, ServicesAlarmBroadcastReceiverT.class).putExtra("service", 5));
        // The export runs in its worker and reports its outcome as a notification; this screen hears no more of it.
        binding.progressBar.setVisibility(View.GONE);
    }
}
