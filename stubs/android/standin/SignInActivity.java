/*
 * Stand-in for the sign-in screens of Facebook login, Google sign-in and Twitter login (outside
 * services that are not rebuilt). Their stand-ins start it for result with the provider's name.
 * Its one button (android.R.id.button1) signs in this device's account of that provider and
 * returns RESULT_OK with the account; Back returns RESULT_CANCELED, as Android does.
 * One account per device and provider: id, token and secret are computed from the device id
 * (Settings.Secure.ANDROID_ID when set, else a random id kept in this stand-in's preferences).
 */
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.UUID;

public class SignInActivity extends Activity {
    public static final String EXTRA_PROVIDER = "provider";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_SECRET = "secret";

    public static Intent intent(Context context, String provider) {
        return new Intent(context, SignInActivity.class).putExtra(EXTRA_PROVIDER, provider);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String provider = getIntent().getStringExtra(EXTRA_PROVIDER);
        Button button = new Button(this);
        button.setId(android.R.id.button1);
        button.setText("Sign in with " + provider);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, account(provider));
                finish();
            }
        });
        setContentView(button);
    }

    private Intent account(String provider) {
        String device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (device == null) {
            SharedPreferences preferences = getSharedPreferences("standin_sign_in", MODE_PRIVATE);
            device = preferences.getString("device_id", null);
            if (device == null) {
                device = UUID.randomUUID().toString();
                preferences.edit().putString("device_id", device).apply();
            }
        }
        // a positive 56-bit number, so Twitter's numeric user id holds it too
        String id = new BigInteger(1, Arrays.copyOf(digest(provider + ":id:" + device), 7)).toString();
        return new Intent()
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_NAME, provider + "_" + id.substring(0, 6))
                .putExtra(EXTRA_TOKEN, String.format("%064x", new BigInteger(1, digest(provider + ":token:" + device))))
                .putExtra(EXTRA_SECRET, String.format("%064x", new BigInteger(1, digest(provider + ":secret:" + device))));
    }

    private static byte[] digest(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
