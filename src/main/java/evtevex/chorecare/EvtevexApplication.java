/*
 * Before any screen runs, builds the store behind the static Prefs calls and plants Timber's debug
 * logger.
 */
package evtevex.chorecare;

import android.app.Application;

import com.pixplicity.easyprefs.library.Prefs;

import timber.log.Timber;

public class EvtevexApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        new Prefs.Builder()
                .setContext(this)
                .build();

        Timber.plant(new Timber.DebugTree());
    }
}
