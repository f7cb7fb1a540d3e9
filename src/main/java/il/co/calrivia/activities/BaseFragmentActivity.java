/*
 * Hosts every screen of the app as fragments inside one container. It keeps its own stack of
 * fragments for back navigation and passes lifecycle, activity-result and permission callbacks to
 * the application's managers. It also turns camera or gallery results into rotated bitmaps for the
 * fragment on screen. The fragment stack, currentFragment and the time of the last replacement are
 * shared by the push, pop and back-press paths. Each replacement passes through the throttled
 * replaceFragment. When the app is not in the foreground, a fragment or dialog request is parked
 * and replayed in onStart. onCreate must run setContentView before initViews, and initViews before
 * the managers are notified.
 */
package il.co.calrivia.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import il.co.calrivia.R;
import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.base.DrawerManager;
import il.co.calrivia.base.PushFragmentOption;
import il.co.calrivia.custom_views.SideMenuButtonView;
import il.co.calrivia.dialog_fragments.BaseDialogFragment;
import il.co.calrivia.fragments.BaseFragment;
import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.managers.BaseAppManager;
import il.co.calrivia.managers.BaseManager;
import il.co.calrivia.managers.BaseProcessManager;
import il.co.calrivia.server_requests.BaseServerRequest;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.utils.FileUtils;
import il.co.calrivia.utils.LoggingHelper;
import il.co.calrivia.widgets.InmanageDrawerLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * Subclasses must supply getActivitySimpleName. They may override getActivityResource,
 * isFragmentSupported, onDoubleBackButtonPressed and onSelectedImageFromIntent to change layout,
 * fragment support, double-back exit and image delivery.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
	public static final String FILENAME = "BaseFragmentActivity";
	private RelativeLayout topActionBar,baseLayout;
    private FrameLayout drawerViewLeft,drawerViewRight,fragmentsLayout;
	private InmanageDrawerLayout drawerLayout;
	private SideMenuButtonView optionsMenuIndicator;
	private TextView toastText;
	private View toastLayout;
	private DrawerManager drawerManager;
	/**
	 * The fragment most recently set by pushFragment or replaceFragment, returned by
	 * getFragmentShowing. It is null until the first fragment is shown, so callers of
	 * getFragmentShowing must allow for null.
	 */
	private BaseFragment currentFragment;
    /**
     * Store the recently added fragments to the fragments stack.
     */
    private Stack<Fragment> fragmentsStack = new Stack<Fragment>();
    /**
     * Set by startDoubleBackPressTimer and cleared by a delayed task two seconds later.
     * onDoubleBackPress acts on the press only while it is true.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Listeners told after onBackPressed pops a fragment. The list is created at the end of
     * onCreate, so it can be added to only after that point.
     */
    private List<OnBackPressedListener> OnBackPressedListners;
    /**
     * One slot for a fragment replacement asked for while the app was in the background. A later
     * request overwrites it, and onStart shows it once.
     */
    private Fragment fragmentToRestore;
	/**
	 * A dialog launched while the app was in the background, shown by onStart once the activity is
	 * visible again.
	 */
	private BaseDialogFragment dialogToRestore;
	/**
	 * A dialog registered through setDialogToDismiss, dismissed and cleared on the next onStart.
	 */
	private BaseDialogFragment dialogToDismiss;
    /**
     * Time of the last replacement that got through, in epoch milliseconds. replaceFragment drops
     * requests made within delayInMili of it.
     */
    private long lastTimeFragmentReplacedMili = 0;
    /**
     * Only tracks calls to showKeyboard, hideKeyboard and setKeyboardOpened. It is never read back
     * from the input method, so it can differ from what is on screen.
     */
    private boolean isKeyboardOpened = false;
    /**
     * Passed to setTopActionBarActionBarView to keep the current header views. NO_HEADER_RESOURCE
     * instead clears them.
     */
    public static final int HEADER_NO_CHANGED = -2;
    public static final int NO_HEADER_RESOURCE = -1;
    public static final int NO_ANIMATION_FRAGMENT = -1;
    public static final int NO_FRAGMENT_IN_STACK = -1;
    protected static final int NO_ACTIVITY_RESOURCE = -1;

	/**
	 * The two request codes below are kept distinct from the camera code, so results for each can
	 * be told apart in onActivityResult.
	 */
	public static final int REQUEST_CODE_ASK_PERMISSIONS = 10001;

    public static final int ACTION_APPLICATION_DETAILS_SETTINGS = 10002;
    /**
     * Shared by openImageIntent and openCamera. onActivityResultPictures handles only results
     * carrying this code.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 10000;

	protected BaseFragmentActivity(){}

    /**
     * Reads the EXIF orientation of the file at the Uri's path and returns the clockwise rotation
     * in degrees. Only the 90, 180 and 270 tags give a non-zero value. Flip and transpose tags, a
     * missing tag, or any exception (for example an unreadable path) all give 0.
     */
    public static int getCameraPhotoOrientation(Context context, Uri imageUri) {
        int rotate = 0;
        try {
			context.getContentResolver().notifyChange(imageUri, null);
			ExifInterface exif = new ExifInterface(imageUri.getPath());
			// A missing tag falls back to ORIENTATION_NORMAL, which hits the default branch and
			// yields 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
//            code 0 - no rotation
//            code 1 - no rotation also
//            code 2 - flip horizontal
//            code 3 - 180 rotation
//            code 4 - flip vertical
//            code 5 - transpose
//            code 6 - 90 rotation clockwise
//            code 7 - transverse
//            code 8 - 270 rotation clockwise
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                default:
                    rotate = 0;
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rotate;
    }

	/**
	 * Inflates the subclass's own layout into the fragment container, on top of the base layout.
	 * It needs fragmentsLayout to be set first, which is why initViews calls it last. A subclass
	 * returning NO_ACTIVITY_RESOURCE adds nothing.
	 */
	private void inflateFrameLayout() {
		if(getActivityResource() != NO_ACTIVITY_RESOURCE) {
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(getActivityResource(), fragmentsLayout);
		}
	}

    /**
     * The cast assumes the manifest's application class extends BaseApplication. Otherwise every
     * lifecycle method here fails with a ClassCastException.
     */
    public BaseApplication app() {
		return (BaseApplication) getApplication();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The restart check runs before the superclass sets up, and it repeats in onStart and
		// onResume, so it is checked at every return to the screen.
		app().restartIfTimePassed();
		super.onCreate(savedInstanceState);

        // A launch intent with extra "pushnotification" equal to "update" marks the app for an
        // update. Any other value, or no extras, leaves the flag unchanged.
        if(getIntent() != null && getIntent().getExtras() != null){
            if (getIntent().getExtras().containsKey("pushnotification")){
                if (getIntent().getExtras().get("pushnotification").equals("update")){
                    app().setUpdate(true);
                }
            }
        }

		// The content view must be set before initViews, because every findViewById there reads
		// from R.layout.activity_base.
		setContentView(R.layout.activity_base);
		initViews();
		onCreateManagers();
        OnBackPressedListners = new ArrayList<OnBackPressedListener>();
	}

	/**
	 * Builds a fresh Configuration with only the locale set and pushes it into the resources.
	 * Other configuration fields take Configuration's default values rather than the current ones.
	 */
	public void initConfiguration(Locale locale) {
		         Configuration config = new Configuration();
		         config.locale = locale;
		          getResources().updateConfiguration(config, getResources().getDisplayMetrics());
	}

	@Override
	public void onCreate(Bundle savedInstanceState,
						 PersistableBundle persistentState) {
		// This overload only repeats the restart check. It does no layout or manager setup of its
		// own.
		app().restartIfTimePassed();
		super.onCreate(savedInstanceState, persistentState);
	}
	/**
	 * Managers that are BaseProcessManager get the callback only when the app manager says they
	 * are the current process manager. All other managers always get it. The start, resume, pause,
	 * stop, destroy, result and permission forwarders below filter the same way.
	 */
	private void onCreateManagers() {
		for (BaseManager baseManager : app().getManagers()) {
			if (baseManager instanceof BaseProcessManager) {
				if (app().getAppManager().isSameBaseProcessManager((BaseProcessManager) baseManager)) {
					baseManager.onActivityCreate(this);
				}
			} else {
				baseManager.onActivityCreate(this);
			}
		}
	}
	@Override
	protected void onStart() {
		// The postponed work is replayed after super.onStart, so the fragment manager is started
		// before replaceFragment and launchDialog commit to it.
		app().restartIfTimePassed();
		super.onStart();
		if (isFragmentSupported()) {
			// Restore what was postponed while the app was in the background.
			if (fragmentToRestore != null) {
				replaceFragment(fragmentToRestore);
				// Clearing right after the replay makes each parked fragment, dismissal and dialog
				// happen only once.
				fragmentToRestore = null;
			}
          if(dialogToDismiss != null) {
			  dialogToDismiss.dismiss();
			  dialogToDismiss = null;
		  }
			if (dialogToRestore != null) {
				launchDialog(dialogToRestore);
				dialogToRestore = null;
			}

		}
		onStartManagers();
		// Forces left-to-right layout on every start, whatever the locale set by
		// initConfiguration.
		ViewCompat.setLayoutDirection(getWindow().getDecorView(), ViewCompat.LAYOUT_DIRECTION_LTR);
	}
	private void onStartManagers() {
		for (BaseManager baseManager : app().getManagers()) {
			if (baseManager instanceof BaseProcessManager) {
				if (app().getAppManager().isSameBaseProcessManager((BaseProcessManager) baseManager)) {
					baseManager.onActivityStart(this);
				}
			} else {
				baseManager.onActivityStart(this);
			}
		}
	}

	@Override
	protected void onResume() {
		app().restartIfTimePassed();
		super.onResume();
		onResumeManagers();
	}
	private void onResumeManagers() {
		for (BaseManager baseManager : app().getManagers()) {
			if (baseManager instanceof BaseProcessManager) {
				if (app().getAppManager().isSameBaseProcessManager((BaseProcessManager) baseManager)) {
					baseManager.onActivityResume(this);
				}
			} else {
				baseManager.onActivityResume(this);
			}
		}
	}

	/**
	 * Results go first to the managers, then to the fragment on screen, then to the picture
	 * handler. The picture step runs for every request code but acts only on the camera code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		onActivityResultManagers(requestCode, resultCode, data);
		onFragmentResult(requestCode,resultCode, data);
		onActivityResultPictures(requestCode, resultCode, data);
	}

	private void onActivityResultManagers(int requestCode, int resultCode, Intent data) {
		for (BaseManager baseManager : app().getManagers()) {
			if (baseManager instanceof BaseProcessManager) {
				if (app().getAppManager().isSameBaseProcessManager((BaseProcessManager) baseManager)) {
					baseManager.onActivityResult( requestCode, resultCode, data );
				}
			} else {
				baseManager.onActivityResult( requestCode, resultCode, data );
			}
		}
	}

	/**
	 * Only currentFragment gets the result. Fragments not on screen never see it.
	 */
	private void onFragmentResult(int requestCode, int resultCode,Intent data) {
		BaseFragment fragment = getFragmentShowing();
		if(fragment != null){
			fragment.onActivityResult(requestCode,resultCode,data);
		}
	}

	/**
	 * A gallery pick returns a content Uri with no action, so a null action means gallery. The
	 * camera returns a small bitmap in the "data" extra. The bitmap is written to a temp file and
	 * its orientation is read from that file. The rotated copy goes to onSelectedImageFromIntent,
	 * and the file is then deleted. Any exception ends handling without delivering an image.
	 */
	private void onActivityResultPictures(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE && resultCode == RESULT_OK){
			try
			{
			String action = data.getAction();
				boolean isGalery = (action == null);

				Bitmap photo = null;
				if (isGalery) { // Gallery

					InputStream stream = getContentResolver().openInputStream(data.getData());
					photo = BitmapFactory.decodeStream(stream);
					stream.close();

				} else { // Camera

					photo = (Bitmap) data.getExtras().get("data");
				}
				if(photo != null) {

					File resized = FileUtils.createFile("ifeelTempImage.jpg");

					FileOutputStream fos = new FileOutputStream(resized);
					// CompressFormat.PNG is lossless, so the quality argument of 100 has no effect
					// on the output.
					photo.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
					fos.close();


							Bitmap resizedFixed = fixOrientationBugOfProcessedBitmap(photo, Uri.fromFile(resized));
							onSelectedImageFromIntent(resizedFixed, !isGalery);
					resized.delete();
				}
			}
			catch (Exception e)
			{
			}

		}
	}

	/**
	 * Picks external storage when it is mounted, otherwise the app's private files directory, and
	 * always uses the file name "file".
	 */
	private File createTempFile() {
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return new File(Environment.getExternalStorageDirectory(), "file");
		return new File(getFilesDir(), "file");
	}
	/**
	 * Returns a rotated copy of the source with filtering on. A 90 or 270 degree turn swaps the
	 * sides, so a 640x480 bitmap becomes 480x640. A turn of 0 yields a bitmap of the same size.
	 */
	private Bitmap fixOrientationBugOfProcessedBitmap(Bitmap sourceBitmap, Uri uri) {
		Matrix matrix = new Matrix();
		matrix.postRotate(getRotationDegrees(uri));
		return Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
	}

public int getImageOrientation(Uri uri)  {
	ExifInterface exifInterface = null;
	try {
		exifInterface = new ExifInterface(uri.getPath());
	} catch (IOException e) {
		e.printStackTrace();
	}
	// A missing orientation tag (Android 6 reports none for the freshly written temp file) reads
	// as normal.
	return exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
}

/**
 * Maps the EXIF tag to degrees for the rotation matrix. Any tag not listed, such as a flip or
 * transpose, leaves the initial 0.
 */
private float getRotationDegrees(Uri uri) {
	float rotation = 0;
	int orientation = getImageOrientation(uri);
	switch (orientation) {
		case ExifInterface.ORIENTATION_NORMAL:
			rotation = 0;
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			rotation = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			rotation = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			rotation = 270;
			break;
	}
	return rotation;
}

	/**
	 * The default implementation passes the picked image to the fragment on screen and drops it
	 * when none is showing. Subclasses may override it to handle images themselves.
	 */
	protected void onSelectedImageFromIntent(Bitmap resized, boolean isFromCamera) {
		BaseFragment fragment  = getFragmentShowing();
		if(fragment != null && fragment instanceof BaseFragment) {
			fragment.onSelectedImageFromIntent(resized, isFromCamera);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		onPauseManagers();
	}
	private void onPauseManagers() {
		for (BaseManager baseManager : app().getManagers()) {
			if (baseManager instanceof BaseProcessManager) {
				if (app().getAppManager().isSameBaseProcessManager((BaseProcessManager) baseManager)) {
					baseManager.onActivityPause(this);
				}
			} else {
				baseManager.onActivityPause(this);
			}
		}
	}

	@Override
	protected void onStop() {
		// The drawer is closed before stopping, so the activity comes back with it shut.
		drawerManager.closeDrawer();
		super.onStop();
		onStopManagers();
	}
	private void onStopManagers() {
		for (BaseManager baseManager : app().getManagers()) {
			if (baseManager instanceof BaseProcessManager) {
				if (app().getAppManager().isSameBaseProcessManager((BaseProcessManager) baseManager)) {
					baseManager.onActivityStop(this);
				}
			} else {
				baseManager.onActivityStop(this);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Managers are told before super.onDestroy, while the activity is still whole.
		onDestroyManagers();
		super.onDestroy();
	}
	private void onDestroyManagers() {
		for (BaseManager baseManager : app().getManagers()) {
			if (baseManager instanceof BaseProcessManager) {
				if (app().getAppManager().isSameBaseProcessManager((BaseProcessManager) baseManager)) {
					baseManager.onActivityDestroy(this);
				}
			} else {
				baseManager.onActivityDestroy(this);
			}
		}
	}
    /**
     * Writes nothing to outState and skips the superclass, so no view or fragment state goes into
     * the bundle. A recreated activity rebuilds its screen from scratch.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }
    /**
     * A name each subclass gives for itself.
     */
    public abstract String getActivitySimpleName();

    /**
     * Order matters: the listeners need the toast layout and action bar, and inflateFrameLayout
     * needs fragmentsLayout, all found just above.
     */
    private void initViews() {
        topActionBar = (RelativeLayout) findViewById(R.id.actionBar);
        baseLayout = (RelativeLayout) findViewById(R.id.rlBaseLayout);
        toastText = (TextView) findViewById(R.id.text);
        toastLayout = findViewById(R.id.toastLayout);
        fragmentsLayout = (FrameLayout) findViewById(R.id.fragmentsLayout);
        initListeners();
        initDrawerLayout();
        inflateFrameLayout();
    }

    /**
     * Paints the action bar with the brand color and sets the status bar to a darker shade. Hue
     * and saturation stay the same, and brightness is scaled by 0.8, so a value of 1.0 becomes
     * 0.8.
     */
    private void initActionBarColor() {
        int color = ContextCompat.getColor(this, R.color.ifeel_blue);

        topActionBar.setBackgroundColor(color);

        // Extract a darker version of the color for the status bar.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f; // value component
        color = Color.HSVToColor(hsv);

        getWindow().setStatusBarColor(color);
    }

    /**
     * apply the visibility for the top action bar.
     *
     * @param visibility the new visibility.
     */
    public void setTopActionBarVisibility(int visibility) {
        topActionBar.setVisibility(visibility);
    }

    /**
     * set top action bar view by given layout resource.
     *
     * @param topActionBarResource the top action bar resource.
     * @return the view that was inflated.
     */
    public View setTopActionBarActionBarView(int topActionBarResource) {
        // Handles three cases. NO_HEADER_RESOURCE empties the bar, HEADER_NO_CHANGED leaves it as
        // is, and any other id replaces its children with that layout. The return value is the bar
        // container itself, not the inflated child.
        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (topActionBarResource == NO_HEADER_RESOURCE) {
            topActionBar.removeAllViews();
        } else if (topActionBarResource != HEADER_NO_CHANGED) {
            topActionBar.removeAllViews();
            inflater.inflate(topActionBarResource, topActionBar);
        }
        return topActionBar;
    }

    /**
     * initialize the drawer layout.
     */
    public void initDrawerLayout() {
        // Focus in touch mode is switched off on the drawer layout, and DrawerManager is given
        // both side containers to open and close.
        drawerLayout = (InmanageDrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setFocusableInTouchMode(false);
        drawerViewLeft = (FrameLayout) findViewById(R.id.drawerViewLeft);
        drawerViewRight = (FrameLayout) findViewById(R.id.drawerViewRight);
        drawerManager = new DrawerManager(drawerLayout,drawerViewLeft, drawerViewRight);
        // The listener's callbacks are empty, so opening or closing the drawer triggers nothing
        // here.
        drawerManager.addDrawerFinishedListener(new DrawerManager.DrawerFinishedActionListener() {
            @Override
            public void onDrawerLayoutOpened() {
            }

            @Override
            public void onDrawerLayoutClosed() {

            }
        });
    }

    public DrawerManager getDrawerManager() {
        return drawerManager;
    }
    /**
     * init touch listeners for the toast layout and the top action bar.
     */
    private void initListeners() {
        // Any touch on the toast overlay hides it and is consumed.
        toastLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                setToastVisibility(View.GONE, "");
                return true;
            }
        });

        // Returning true consumes every touch on the action bar, so touches do not reach views
        // beneath it.
        topActionBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });
    }

    /**
     * hide keyboard for the view that currently has focus. if keyboard was hide then return true.
     * otherwise return false.
     */
    public boolean hideKeyboard() {
        // Uses the window's focused view. With nothing focused this returns false, which lets
        // onBackPressed go on to its next case.
        return hideKeyboard(getWindow().getCurrentFocus());
    }

    /**
     * hide keyboard for given view. if the view is null or keyboard was not hide then return false.
     * otherwise return true.
     */
    public boolean hideKeyboard(View view) {
        // The flag is cleared even when there is no view to hide from.
        isKeyboardOpened = false;
        if(view == null)
            return false;
        InputMethodManager imm = (InputMethodManager)activity(). getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides through the given view's window token. Then it descends to the deepest focused
        // child and, if that is a different view, hides again. The second call's result is the one
        // returned.
        boolean isHiding =  imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        View focusView = getFocusView(view);
        if(focusView != null && !focusView.equals(view)){
            isHiding = imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
        return isHiding;
    }

    /**
     * toggleSoftInputFromWindow flips the keyboard state, so calling it while the keyboard is up
     * can close it. The flag is still set to true.
     */
    public void showKeyboard(View target) {
        isKeyboardOpened = true;
        InputMethodManager imm = (InputMethodManager) app().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(target.getApplicationWindowToken(),
                InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Follows focused children down the tree. For example, a layout whose focused child is an
     * EditText returns that EditText. A group with no focused child returns null, because null is
     * not a ViewGroup.
     */
    private View getFocusView(View view) {
        if(view instanceof  ViewGroup)
        {
            ViewGroup group = (ViewGroup)view;
            return getFocusView(group.getFocusedChild());
        }
        else
        {
            return view;
        }
    }

    /**
     * set visibility for the toast screen.
     *
     * @param visibility the new visibility.
     * @param text       the text for the toast screen.
     */
    private void setToastVisibility(final int visibility, final String text) {
        // Posted to the UI thread so the toast overlay can be changed from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toastText.setText(text);
                toastLayout.setVisibility(visibility);
            }
        });
    }

    /**
     * A hook that returns true here. Returning false turns off pushFragment, popFragment and the
     * fragment and dialog replay in onStart.
     */
    public boolean isFragmentSupported() {
        return true;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {

        // Checked in order: a showing dialog tagged "baseDialogTag" is cancelled and dismissed
        // first. Otherwise nothing happens while the drawer is locked or a request shows a
        // progress bar. Then an open drawer is closed, or an open keyboard is hidden, or an empty
        // stack ends the process. Finally the fragment on screen gets the press.
        Fragment baseDialog = getSupportFragmentManager()
                .findFragmentByTag("baseDialogTag");
        if (baseDialog != null && ((DialogFragment) baseDialog).getDialog().isShowing()) {
            // if base dialog exists/ean be popped then pop the base dialog.
            ((BaseDialogFragment) baseDialog).notifyOnCancelledListener();
            ((BaseDialogFragment) baseDialog).dismiss();
        } else if (!drawerManager.isDrawerLocked() && app().getRequestManager().isRequestsShownProgressBarEmpty()) {
            // else if the drawer is not locked and no request shows a progress bar.
            if (drawerManager.isDrawerOpened() && !drawerManager.isDrawerLocked()) {
                // if the drawer is opened then close it.
                getDrawerManager().closeDrawer();
            } else if (hideKeyboard()) {
                // else if the keyboard should be hide.
                // keyboard is hide.
            } else if (fragmentsStack != null && fragmentsStack.isEmpty()) {
                // else if the last fragment on the fragments stack.
                System.exit(2);
            } else if (getFragmentShowing() != null) {
                // else if a fragment is on screen and the fragment did not handle the event.
                if(!getFragmentShowing().onBackPressed()) {
					// The fragment asks for a confirming second press, handled by
					// onDoubleBackPress instead of the stack logic below.
					if (getFragmentShowing().onDoubleBackPressed()) {
						onDoubleBackPress();

					} else {
						// With one stack entry: if it is already on screen, the framework's
						// default back runs. If not, it is shown again, sliding in from the right.
						if (fragmentsStack.size() == 1) {
							Fragment fragmentHasStack = fragmentsStack.get(0);
							if (currentFragment.equals(fragmentHasStack)) {
								// if we reach to the last fragment in the bak-stack.

									super.onBackPressed();
							} else {
								replaceFragment(fragmentHasStack, R.anim.slide_in_right, R.anim.slide_out_left );
							}
						} else {
							// else is not back pressed during last fragment and ther are no recently added fragments to the bak-stack.
							popFragment();
							// Listeners and managers are told only on this pop path, not after a
							// dialog, drawer or keyboard was handled.
							notifyOnBackPressedListeners(true);
							onBackPressedManager();
						}
					}
                }
            } else {
                onBackPressMessage();
            }
        }
    }

    /**
     * Unlike the lifecycle forwarders, only process managers that match the current one are told.
     * Other managers get no back event.
     */
    private void onBackPressedManager() {
        for (BaseManager baseManager : app().getManagers()) {
            if(baseManager instanceof BaseProcessManager) {
                BaseAppManager appManager = app().getAppManager();
                BaseProcessManager processManager = ((BaseProcessManager) baseManager);
                if(appManager.isSameBaseProcessManager(processManager)) {
                    processManager.onBackPressed();
                }
            }
        }
    }

    /**
     * on double back press logic.
     */
    private boolean onDoubleBackPress() {

        if (doubleBackToExitPressedOnce && onDoubleBackButtonPressed()) {

			if(fragmentsStack.size() == 1 || fragmentsStack.isEmpty()){
				super.onBackPressed();
				// Besides the default back, the activity the application reports as current is
				// finished.
				app().getCurrentActivity().finish();
			}
			else
			{
				popFragment();
			}
			return true;
        }
        showDoubleBackPressMessage();
        startDoubleBackPressTimer();
		return false;
    }

    /**
     * A hook for subclasses to refuse the double-back exit. While it returns false, every press
     * just shows the message again and re-arms the timer.
     */
    protected boolean onDoubleBackButtonPressed() {
        return true;
    }

    /**
     * on single back press message logic.
     */
    private void onBackPressMessage() {
        if (getFragmentShowing() != null) {
            showBackPressedMessage(getFragmentShowing().getBackPressedMessage());
        }
    }

    /**
     * show the double back press message to the user.
     */
    private void showDoubleBackPressMessage() {
        if (getFragmentShowing() != null) {
            showBackPressedMessage(getFragmentShowing().getDoubleBackPressedMessage());
        }
    }

    /**
     * show the back pressed message if exists.
     */
    private void showBackPressedMessage(String message) {
        // An empty message shows no toast, so fragments can return an empty string to stay silent.
        if (!message.isEmpty()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * start the double back press time and update the boolean value.
     */
    private void startDoubleBackPressTimer() {
        doubleBackToExitPressedOnce = true;
        // The Handler runs on the calling thread's looper. After 2000 ms the window closes, and
        // the next press counts as a first press again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }


    public void addOnBackPressedListener(OnBackPressedListener listener) {
        OnBackPressedListners.add(listener);
    }

    public void removeOnBackPressedListener(OnBackPressedListener listener) {
        OnBackPressedListners.remove(listener);
    }

    /**
     * The shortest gap in milliseconds between two fragment replacements, and also how long
     * touches stay blocked after each one.
     */
    public static final int delayInMili = 500;
    /**
     * Replace the current fragment with the given fragment.
     */
    public void pushFragment(BaseFragment fragment, PushFragmentOption pushFragmentOption) {
        pushFragment(fragment, pushFragmentOption, getPushAnimations());
    }

    /**
     * Pushes the fragment onto the stack unless the stack top has the same class name (or the push
     * is forced). If the fragment on screen has the same class and the push is not forced, it
     * refreshes that fragment with the new arguments and returns false. Example: stack [A,B] with
     * B showing. Pushing C gives [A,B,C] and shows C, but pushing another B only refreshes the B
     * on screen.
     */
    public boolean pushFragment(BaseFragment fragment, PushFragmentOption option, int[] animations) {
        if (isFragmentSupported()) {
            LoggingHelper.entering();
            // The back-stack choice is recorded on the fragment itself, whatever path below is
            // taken.
            fragment.setShouldAddToBackStack(option.isShouldAddToBackStack());
            // Clearing happens before the similarity checks, so they compare against the trimmed
            // stack.
            if(option.isShouldClearFragmentsBackstack()){
                clearBackStackFragments();
            }
            BaseFragment oldFragment = getFragmentShowing();
            // Unless forced, a fragment on screen that supports nested fragments gets the push
            // itself, in the else branch. The activity stack is then left unchanged.
            if (option.isShouldForceFragment() || oldFragment == null || !oldFragment.isSupportedMultiFragment()) {
                Fragment oldFragmentFromStack = fragmentsStack.isEmpty() ? null : fragmentsStack.get(fragmentsStack.size() - 1);
                boolean isNewOldFragmentsSimilar = oldFragmentFromStack != null && oldFragmentFromStack.getClass().getSimpleName().equals(fragment.getClass().getSimpleName());

                if (option.isShouldAddToBackStack() && (option.isShouldForceFragment() || !isNewOldFragmentsSimilar)) {
                    fragmentsStack.push(fragment);
                }

                boolean isNewOldFragmentsSimilarByFragmentShowing = oldFragment != null && oldFragment.getClass().getSimpleName().equals(fragment.getClass().getSimpleName());

                if (isNewOldFragmentsSimilarByFragmentShowing && !option.isShouldForceFragment()) {
                    Bundle bundle = fragment.getArguments();
                    getFragmentShowing().refreshFragmentContent(bundle);
                    fragment.setArguments(null);
                    return false;
                }

                // Arguments are moved into the application's fragment manager under the fragment's
                // simple name, and then removed from the fragment.
                if (fragment.getArguments() != null) {
                    app().getFragmentManager().addToBundle(fragment.getFragmentSimpleName(),
                            fragment.getArguments());
                    fragment.setArguments(null);
                }
                if(option.isShouldAnimate()) {
                    replaceFragment(fragment, animations[0], animations[1]);
                }
                else{
                    replaceFragment(fragment);
                }

                // Set even when replaceFragment dropped or parked the change, so
                // getFragmentShowing reports the requested fragment at once.
                currentFragment = fragment;
            } else {
                getFragmentShowing().pushFragment(fragment, option.isShouldAnimate(),
                        option.isShouldAddToBackStack(), option.isShouldClearFragmentsBackstack());
            }

            hideKeyboard();
            return true;
        }
        return false;
    }

    private int[] getPushAnimations() {
        return new int[]{R.anim.slide_in_left, R.anim.slide_out_right};
    }

    /**
     * pop the last fragment from the stack and replacing it with the one before.
     *
     * @return true if the fragment was pop successfully, otherwise false.
     */
    public boolean popFragment() {
        hideKeyboard();
        if (isFragmentSupported()) {
            if (getFragmentShowing().isSupportedMultiFragment()) {
                   getFragmentShowing().popFragment();
            }
            Fragment previousFragment = fragmentsStack.get(fragmentsStack.size() - 1);
            Fragment restorebleFragment = getFragmentIfShowing(previousFragment.getClass().getSimpleName());

            if (restorebleFragment != null) {
                fragmentsStack.pop();
                previousFragment = fragmentsStack.get(fragmentsStack.size() - 1);
            }
            replaceFragment(previousFragment, R.anim.slide_in_right, R.anim.slide_out_left);
            return true;
        }
        return false;
    }

    /**
     * Uses NO_ANIMATION_FRAGMENT for both slots, so no custom animation is set.
     */
    private void replaceFragment(Fragment fragment) {
        // replace the current fragment with the given fragment regard to the activity flow without animation.
        replaceFragment(fragment, NO_ANIMATION_FRAGMENT, NO_ANIMATION_FRAGMENT);
    }

    /**
     * Always uses the container returned by getFragmentsLayout and the support fragment manager.
     */
    private void replaceFragment(Fragment fragment, int enterAnimation, int exitAnimation) {
        // replace the current fragment with the given fragment regard to the activity flow with animation.
        replaceFragment(getSupportFragmentManager(), getFragmentsLayout().getId(), fragment, enterAnimation, exitAnimation);
    }

    /**
     * replace the current fragment with the wanted fragment.
     *
     */
    private void replaceFragment(FragmentManager fragmentManager, int resourceID, final Fragment fragment, int enterAnimation, int exitAnimation) {
        if (app().getDeepLinkManager().isStartFromDeepLink() || (lastTimeFragmentReplacedMili + delayInMili) < System.currentTimeMillis()) {
            disableTouching();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    enableTouching();
                }
            }, delayInMili);

            lastTimeFragmentReplacedMili = System.currentTimeMillis();
            if(BaseApplication.isAppInForeground(this)) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                if (enterAnimation != NO_ANIMATION_FRAGMENT && exitAnimation != NO_ANIMATION_FRAGMENT) {
                    fragmentTransaction.setCustomAnimations(enterAnimation, exitAnimation);
                }

                // The tag is the class's simple name, which getFragmentIfShowing and popFragment
                // look up later.
                fragmentTransaction.replace(resourceID, fragment, fragment.getClass().getSimpleName());
                // Commits even after state is saved, since onSaveInstanceState here keeps nothing
                // to lose.
                fragmentTransaction.commitAllowingStateLoss();
                if(fragment instanceof BaseFragment){
                    currentFragment = (BaseFragment)fragment;
                }
            }
            else{
                fragmentToRestore = fragment;
            }
        }
    }
    /**
     * to notify listeners which listen on onBackPressed logic.
     */
    private void notifyOnBackPressedListeners(boolean isAfterFragmentPopped) {
        for (OnBackPressedListener listener : OnBackPressedListners) {
            listener.onBackPressed(isAfterFragmentPopped);
        }
    }

    /**
     * return the fragments stack size.
     * @return int.
     */
    public int getFragmentsStackSize() {
        if(fragmentsStack != null)
            return fragmentsStack.size();
        else
            return 0;
    }

    /**
     * to remove fragment from the fragments stack.
     * @param fragment
     */
    public void removeFragmentFromStack(Fragment fragment) {
        LoggingHelper.entering();
        if (fragmentsStack.contains(fragment)){
            fragmentsStack.remove(fragment);
        }
    }

    /**
     * to clear the fragments back stack, keeping only the first fragment.
     */
    public void clearBackStackFragments() {
        if(fragmentsStack.size() > 1) {
            for (int i = fragmentsStack.size() - 1; i > 0; i--) {
                fragmentsStack.pop();
            }
        }
    }

    /**
     * pop to the fragment by given reference.
     * @param fragmentSimpleName
     */
    public void popToFragmentWithAnimation(String fragmentSimpleName) {
        popToFragment(fragmentSimpleName, true);
    }
    /**
     * pop to the fragment by given reference.
     *
     * @param fragmentSimpleName
     */
    public void popToFragment(String fragmentSimpleName) {
        popToFragment(fragmentSimpleName, false);
    }
    /**
     * Trims the stack down to the named fragment, or to the bottom entry if no entry has that
     * name. Then it shows the new top, unless the fragment on screen already has that name. The
     * entry is cast to BaseFragment, so every stack entry must be one.
     */
    private void popToFragment(String fragmentSimpleName,boolean animation) {
        if(fragmentsStack.size() > 1) {
            popToFragmentWithoutReplace(fragmentSimpleName);
        }
        if (!getFragmentShowing().getClass().getSimpleName().equals(fragmentSimpleName)){
            BaseFragment fragment;
            if(fragmentsStack.isEmpty()){
                fragment = getFragmentShowing();
            }else{
                fragment = (BaseFragment) fragmentsStack.lastElement();
            }
            if(animation) {
                replaceFragment(fragment, R.anim.slide_in_right, R.anim.slide_out_left);
            }
            else {
                replaceFragment(fragment);
            }
        }
    }

    /**
     * pop to the fragment by given reference without show at screen.
     * @param fragmentSimpleName
     */
    public void popToFragmentWithoutReplace(String fragmentSimpleName) {
        // Pops from the top until it reaches an entry with the given class name, never removing
        // index 0. [A,B,C,D] with B gives [A,B], and an absent name gives [A].
        if(fragmentsStack.size() > 1) {
            for (int i = fragmentsStack.size() - 1; i > 0; i--) {
                if (!fragmentsStack.get(i).getClass().getSimpleName().equals(fragmentSimpleName)){
                    fragmentsStack.pop();
                    continue;
                }
                break;
            }
        }
    }

    /**
     * remove from the stack the fragments that follow the first fragment with the given name,
     * except the top fragment.
     * @param fragmentSimpleName
     */
    public void popToFirstFragment(String fragmentSimpleName) {
        // Scans every entry except the top. Once the first match is found, each later entry is
        // marked, and the marked ones are removed together. [A,B,C,D,E] with B gives [A,B,E]. With
        // no match, nothing changes.
        List<Fragment> removeFragments = new ArrayList<>();
		if(fragmentsStack.size() > 1) {
			boolean isRemove = false;
            for (int i = 0,SIZE = fragmentsStack.size() - 1; i < SIZE; i++) {

				if(fragmentsStack.get(i).getClass().getSimpleName().equals(fragmentSimpleName) && isRemove == false) {
					isRemove= true;
				}
				else if(isRemove == true)
				{
                    removeFragments.add(fragmentsStack.get(i));
				}

			}
            // removeAll removes by equality, so an entry equal to a marked one is removed even if
            // it sits before the match.
            fragmentsStack.removeAll(removeFragments);
		}
    }
    /**
     * pop one fragment.
     */
    public void popOneFragment() {
        if (fragmentsStack != null) {
            if (fragmentsStack.size() > 1) {
                fragmentsStack.pop();
            }
        }
    }

    //add fragment to stack with index
    public void addFragmentToStackWithIndex(int index, BaseFragment baseFragment) {
        fragmentsStack.add(index, baseFragment);
    }

    /**
     * to clear the fragments back stack all fragments.
     */
    public void clearAllFragmentsBackStack() {
        int stackSize = fragmentsStack.size();
        for (int i = 0; i < stackSize; i++) {
            fragmentsStack.pop();
        }
    }

    /**
     * check if given fragment ins on the top fragment in the stack.
     *
     * @param fragmentSimpleName the fragment to check.
     * @return true if the top fragment in the stack is the given fragment, otherwise false.
     */
    public boolean isFragmentOnTop(String fragmentSimpleName) {
        return fragmentsStack.get(fragmentsStack.size() - 1).getClass().getSimpleName().equals(fragmentSimpleName);
    }

    /**
     * Get the fragment if is current showing fragment.
     *
     * @param fragmentClassName the fragment class name to search.
     * @return Fragment object if showing contains the fragment, otherwise null.
     */
    protected Fragment getFragmentIfShowing(String fragmentClassName) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentClassName);
        return fragment != null && fragment.isVisible() ? fragment : null;
    }

    /**
     * get fragment from the back stack by:
     * @param fragmentSimpleName
     * @return fragment by given string.
     */
    public Fragment getFragmentFromBackStack(String fragmentSimpleName){
        for(int i = 0; i < fragmentsStack.size(); i++){
            Fragment fragment = fragmentsStack.get(i);
            if(fragment.getClass().getSimpleName().equals(fragmentSimpleName)){
                return fragment;
            }
        }
        return null;
    }

    /**
     * get index number of the wanted string fragment name by:
     * @param fragmentSimpleName
     * @return index number.
     */
    public int getIndexOfFragment(String fragmentSimpleName){
        for(int i = 0; i < fragmentsStack.size(); i++) {
            Fragment fragment = fragmentsStack.get(i);
            if (fragment.getClass().getSimpleName().equals(fragmentSimpleName)) {
                return i;
            }
        }
        return NO_FRAGMENT_IN_STACK;
    }

    /**
     * return current showing fragment.
     * @return
     */
    public
    BaseFragment getFragmentShowing() {
        return  currentFragment;
    }

    public void launchFragment(final BaseFragment fragment, PushFragmentOption pushFragmentOption, final BaseServerRequest... requests){
        launchFragment(fragment, null, pushFragmentOption, requests);
    }

    /**
     * Counts successful responses for the latest launchFragment call that has requests. Each such
     * call resets it to zero.
     */
    int requestCounter;
    /**
     * With no requests, the fragment is pushed at once. Otherwise each request is queued, and the
     * fragment is pushed when the success count reaches the array length. With two requests, the
     * push happens on the second success. A failure leaves the count short, so the fragment is not
     * launched. A null entry pushes at once with the original bundle.
     */
    public void launchFragment(final BaseFragment fragment, Bundle bundle, final PushFragmentOption pushFragmentOption, final BaseServerRequest... requests){
        if(requests.length != 0) {
            requestCounter = 0;
            // A fresh bundle is made when none was given, so responses have somewhere to be stored
            // under their tags.
            final Bundle bundleRequest = bundle == null ? new Bundle() : bundle;
            for (int i = 0; i < requests.length; i++) {
                if (requests[i] != null) {
                    requests[i].addOnServerRequestDoneListener(new OnServerRequestDoneListener() {
                        @Override
                        public void onSuccess(String tag, BaseServerRequest request, BaseServerRequestResponse response) {
                            if (pushFragmentOption.isAddResponseToBundle()) {
                                bundleRequest.putSerializable(tag, response);
                            }
                            requestCounter++;
                            if (requestCounter == requests.length) {
                                launch(fragment, bundleRequest, pushFragmentOption);
                            }
                        }

                        @Override
                        public void onFailure(String tag, BaseServerRequest request, BaseServerRequestResponse.ServerRequestFailureResponse response) {

                        }
                    });
                    app().getRequestManager().addToRequestQueue(requests[i]);
                }
                else {
                    launch(fragment, bundle, pushFragmentOption);
                }
            }
        }else{
            launch(fragment, bundle, pushFragmentOption);
        }
    }

    /**
     * Uses the default "baseDialogTag", the tag onBackPressed looks for to cancel dialogs on back.
     */
    public void launchDialog(BaseDialogFragment fragment) {
        launchDialog(fragment, null);
    }

    public void launchDialog(BaseDialogFragment fragment, Bundle bundle) {
        launchDialog(fragment, bundle, "baseDialogTag");
    }

    /**
     * A null or empty tag falls back to "baseDialogTag". A given bundle is stored in the
     * application's fragment manager under the dialog's class simple name. In the background, the
     * dialog is parked and shown by onStart.
     */
    public void launchDialog(BaseDialogFragment fragment, Bundle bundle, String tag) {
        if(tag == null || tag.isEmpty()) {
            tag = "baseDialogTag";
        }
        if(bundle != null) {
            app().getFragmentManager().addToBundle(fragment.getClass().getSimpleName(),
                    bundle);
        }
        if(BaseApplication.isAppInForeground(this)) {
            getSupportFragmentManager().beginTransaction().add(fragment, tag)
                    .commitAllowingStateLoss();
        }
        else
        {
            dialogToRestore = fragment;
        }
    }

    /**
     * The arguments are set first, because pushFragment moves them to the application store or
     * hands them to refreshFragmentContent.
     */
    private void launch(BaseFragment fragment, Bundle bundle, PushFragmentOption pushFragmentOption){
        fragment.setArguments(bundle);
        pushFragment(fragment, pushFragmentOption);
    }

    /**
     * to return the container that contain shown fragment.
     *
     * @return framelayout
     */
    public FrameLayout getFragmentsLayout() {
        return fragmentsLayout;
    }

    public interface OnBackPressedListener {
        void onBackPressed(boolean isAfterFragmentPopped);
    }

    /**
     * Offers gallery apps with the camera as an extra choice, all under the camera request code.
     * onActivityResultPictures tells the two apart by whether the result carries an action.
     */
    public void openImageIntent() {

        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Take or select a photo");
        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
        startActivityForResult(chooserIntent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    /**
     * No output Uri is given, so the camera returns only the small bitmap in the "data" extra.
     */
    public void openCamera() {
        final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    /**
     * Takes a color resource id, not a color value, and resolves it. Below Lollipop it does
     * nothing.
     */
    public void setStatusBarColor(int color){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.setStatusBarColor(getResources().getColor(color));
        }
    }

    /**
     * Set the main activity in mode of not respond for user touch.
     * Must use this in order to enable touches again by enableTouching().
     */
    public void disableTouching(){
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Enable touches if they were disabled with disableTouching().
     */
    public void enableTouching(){
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public BaseFragmentActivity activity(){
        return this;
    }
    /**
     * Passes the results on to the managers after the superclass, using the same process-manager
     * filter as the lifecycle forwarders. Fragments are not called here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        onFragmentRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void onFragmentRequestPermissionsResult(int requestCode, String[] permissions,
                                                    int[] grantResults) {
        for (BaseManager baseManager : app().getManagers()) {
            if(baseManager instanceof BaseProcessManager) {
                if(app().getAppManager().isSameBaseProcessManager((BaseProcessManager) baseManager)) {
                    baseManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
            else {
                baseManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * The dialog is dismissed on the next onStart, not straight away.
     */
    public void setDialogToDismiss(BaseDialogFragment dialogToDismiss) {
        this.dialogToDismiss = dialogToDismiss;
    }

    public boolean isKeyboardOpened() {
        return isKeyboardOpened;
    }

    public void setKeyboardOpened(boolean keyboardOpened) {
        isKeyboardOpened = keyboardOpened;
    }

    /**
     * A hook: subclasses return a layout id to add extra views to the fragment container at
     * creation.
     */
    protected int getActivityResource(){
        return NO_ACTIVITY_RESOURCE;
    }
}
