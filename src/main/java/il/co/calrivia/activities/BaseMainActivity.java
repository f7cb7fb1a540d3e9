/*
 * Base of an app's main screen, reporting the runtime subclass's simple name, e.g. "MainActivity".
 */
package il.co.calrivia.activities;

/**
 * The activity start-up opens when it finishes; apps extend it for their main screen.
 */
public class BaseMainActivity extends BaseFragmentActivity {

    @Override
    public String getActivitySimpleName() {
        return getClass().getSimpleName();
    }
}
