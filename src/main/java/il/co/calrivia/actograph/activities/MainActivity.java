/*
 * Main activity shown once start-up is done. onCreate first pushes the main fragment, then starts
 * the user-log, real-time-log and app-log services, logging an OPEN_APP action. After that it
 * hands the stored start-up deep link to the deep link manager. pushFragment and onCreate together
 * decide how long that link stays stored.
 */
package il.co.calrivia.actograph.activities;

import android.os.Bundle;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.actograph.enums.ActionTypeEnum;
import il.co.calrivia.actograph.fragments.MainFragment;
import il.co.calrivia.actograph.services.AppLogsService;
import il.co.calrivia.actograph.services.RealTimeLogsService;
import il.co.calrivia.actograph.services.UserLogsService;
import il.co.calrivia.activities.BaseMainActivity;
import il.co.calrivia.base.PushFragmentOption;
import il.co.calrivia.fragments.BaseFragment;

/**
 * Opened when start-up finishes: shows the main screen, starts the logging the app opening
 * implies, and follows the deep link the app was started with.
 */
public class MainActivity extends BaseMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IFeelApplication app = (IFeelApplication) app();
        // The main fragment is pushed before the deep link is handled, so a page the link opens
        // lands on top of it.
        app.getGeneralManager().pushMainFragment(false);
        UserLogsService.startServiceByAction(app, ActionTypeEnum.OPEN_APP, null);
        RealTimeLogsService.startService(app);
        AppLogsService.startService(this);
        // the page a start-up link opens may come with a request's answer, within the screen
        // change throttle: the link is kept until that page is pushed
        if (!app.getDeepLinkManager().handlerDeepLink(app.getDeepLinkManager().getStartupDeepLink())) {
            // A link the manager did not handle is reset at once, so it is not tried again.
            app.getDeepLinkManager().setStartupDeepLink("");
        }
    }

    @Override
    public boolean pushFragment(BaseFragment fragment, PushFragmentOption option, int[] animations) {
        boolean pushed = super.pushFragment(fragment, option, animations);
        // Pushing any screen other than the main one resets the stored start-up link; pushing the
        // main fragment keeps it.
        if (!(fragment instanceof MainFragment)) {
            app().getDeepLinkManager().setStartupDeepLink("");
        }
        return pushed;
    }
}
