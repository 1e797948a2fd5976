// Stand-in for the support library's compat activity that MainActivity extends: a plain Activity.
package android.support.v4.app;

/**
 * Lacks getSupportFragmentManager, unlike the support library's class.
 */
public class FragmentActivity extends android.app.Activity {
}
