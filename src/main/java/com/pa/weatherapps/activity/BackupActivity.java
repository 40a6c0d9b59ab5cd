/*
 * Wires four buttons of a shared button panel to backup actions and reports every outcome, success
 * or error, in the title text. Export gathers choices in a multi-choice dialog and hands them to
 * BackupHelper; import reads the newest file as JSON into a SyncPayload and passes it on. The one
 * BackupHelper made in onCreate serves both.
 */
package com.pa.weatherapps.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.pa.weatherapps.helpers.BackupHelper;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import app.activity.ThemedActivity;
import app.backup.SyncPayload;
import app.databinding.ButtonPanelBinding;
import app.databinding.ButtonPanelBindingImpl;
import app.res.LayoutRes;
import app.res.ResourceIds2;

/**
 * The backup screen: exports the chosen parts to a file in the app's backup folder, imports the
 * latest backup file, or opens the Drive export screen.
 */
public class BackupActivity extends ThemedActivity {

    private ButtonPanelBinding binding;
    private BackupHelper backupHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding wraps a view inflated without a parent, and that root then becomes the
        // content view.
        binding = new ButtonPanelBindingImpl(null, getLayoutInflater().inflate(LayoutRes.activity_backup, null));
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        // Made before the listeners are set, so every click finds it ready.
        backupHelper = new BackupHelper(this);
        binding.titleText.setText(ResourceIds2.backup_title);
        binding.primaryButton.setOnClickListener(v -> chooseExport());
        binding.secondaryButton.setOnClickListener(v -> importLatest());
        binding.tertiaryButton.setOnClickListener(v -> startActivity(new Intent(this, ExportDataToGDriveActivity.class)));
        binding.cancelButton.setOnClickListener(v -> finish());
    }

    private void chooseExport() {
        String[] options = backupHelper.getBackupOptionNamesList();
        // One flag per option, all false at first; the dialog listener writes each tick into it,
        // so OK passes exactly the ticked options to exportSelected.
        boolean[] selected = new boolean[options.length];
        new AlertDialog.Builder(this)
                .setTitle(ResourceIds2.backup_export)
                .setMultiChoiceItems(options, selected, (dialog, which, isChecked) -> selected[which] = isChecked)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> backupHelper.exportSelected(selected, new BackupHelper.ExportCallback() {
                    @Override
                    public void onSuccess() {
                        binding.titleText.setText(ResourceIds2.backup_done);
                    }

                    @Override
                    public void onError(String error) {
                        binding.titleText.setText(error);
                    }
                }))
                .show();
    }

    private void importLatest() {
        File file = backupHelper.findLatestBackupFile(this);
        // With no backup file the message is shown and nothing is read.
        if (file == null) {
            binding.titleText.setText(ResourceIds2.backup_no_file);
            return;
        }
        // try-with-resources closes the reader whether parsing succeeds or throws; a read or JSON
        // error puts its message in the title and nothing is imported.
        try (Reader reader = new FileReader(file)) {
            SyncPayload payload = new Gson().fromJson(reader, SyncPayload.class);
            backupHelper.importBackupFromFile(() -> binding.titleText.setText(ResourceIds2.backup_import_done), payload);
        } catch (IOException | JsonParseException e) {
            binding.titleText.setText(e.getLocalizedMessage());
        }
    }
}
