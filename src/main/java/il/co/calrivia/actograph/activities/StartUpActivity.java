/*
 * Splash screen built on BaseStartUpActivity. It supplies the layout, turns off fragment support
 * and shows the start-up sequence on a progress bar. initViews first lets the base class set up
 * its views. It then looks up the bar and the footer, stamps the app version onto the footer and
 * hides the top action bar. Each later step callback turns the step number into a percentage for
 * the bar.
 */
package il.co.calrivia.actograph.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import il.co.calrivia.activities.BaseStartUpActivity;
import il.co.calrivia.actograph.R;
import il.co.calrivia.server_responses.GetHostUrlResponse;
import il.co.calrivia.widgets.InManageTextView;

public class StartUpActivity extends BaseStartUpActivity
{
    private ProgressBar progressBar;
    private InManageTextView tvSplashFooter;

    @Override
    public String getActivitySimpleName()
    {
        return this.getClass().getSimpleName();
    }


    @Override
    protected int getActivityResource()
    {
        return R.layout.activity_start_up;
    }

    @Override
    public boolean isFragmentSupported()
    {
        return false;
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        tvSplashFooter = (InManageTextView)findViewById(R.id.tvSplashFooter);
        // Appends the version name in parentheses to whatever footer text the layout already
        // holds.
        String text = tvSplashFooter.getText() + " (" + app().getAppVersionName() + ")";
        tvSplashFooter.setText(text);
        setTopActionBarVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onStartupProcessStepChanged(int step, boolean isFinish)
    {
        // the start up process has 9 steps
        float progressPercents = (step / 9.0F) * 100f;
        // Dividing by 9.0F keeps the math in float. Step 3 gives 33.33, which the cast truncates
        // to 33, and step 9 gives 100.
        progressBar.setProgress((int) progressPercents);
    }

    @Override
    protected void onGetHostUrlFinish(GetHostUrlResponse getHostUrlResponse)
    {
        super.onGetHostUrlFinish(getHostUrlResponse);
    }
}
