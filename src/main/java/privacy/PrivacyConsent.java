/*
 * Stores the user's agreement as one boolean in a private preferences file, opened through the
 * application context so every context reads the same file. An unset value reads as false, and
 * hasConsent answers exactly as hasAgreed.
 */
package privacy;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the user agreed to the user agreement and privacy policy.
 */
public final class PrivacyConsent {
    private PrivacyConsent() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("privacy_consent", Context.MODE_PRIVATE);
    }

    public static boolean hasAgreed(Context context) {
        return prefs(context).getBoolean("agreed", false);
    }

    public static boolean hasConsent(Context context) {
        return hasAgreed(context);
    }

    public static void setAgreed(Context context, boolean agreed) {
        prefs(context).edit().putBoolean("agreed", agreed).apply();
    }
}
