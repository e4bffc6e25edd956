package fr.dalrolix.lec;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dagger.android.AndroidInjection;

import fr.dalrolix.lec.firebase.FirebaseComponent;

/**
 * Opened when the installed version is below mandatory_version: shows the mandatory message and
 * leads to this app's store page.
 */
public class UpgradeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection has to run before super.onCreate, which is the order dagger-android expects
        // for activities.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);

        TextView message = findViewById(R.id.upgrade_message);
        message.setText(FirebaseRemoteConfig.getInstance().getString(FirebaseComponent.MANDATORY_MESSAGE));
        findViewById(R.id.upgrade_button).setOnClickListener(view -> startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()))));
    }
}
