// Stand-in for the androidx Fragment library's FragmentActivity, not the library itself.
package androidx.fragment.app;

import android.app.Activity;

/**
 * play-services-basement (under play-services-tasks) asks whether an activity is an instance of
 * this class when a Task listener is bound to an activity (addOnCompleteListener(Activity, ...)).
 * The androidx Fragment library it comes from is not served, so only the class stands here. The
 * app's screens are support-library activities, never instances of it, so those listeners are bound
 * through the framework's own fragments.
 */
public class FragmentActivity extends Activity {
}
