/*
 * Exercises BaseAppManager as the hub for multi-step processes, for returning to the starting
 * screen, and for text translations. A process is started on the app manager, but its steps are
 * moved through that process's own manager, here UserAccountManager for login. The app manager
 * reports each move to the listener as the step index plus whether the process finished.
 * Translations are a key-to-text map set on the app manager and resolved by the user's gender,
 * with placeholders and link markup. They are stored so that a reset manager still finds them.
 */
package il.co.calrivia.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import androidx.fragment.app.Fragment;

import il.co.calrivia.R;
import il.co.calrivia.actograph.AppTestCase;
import il.co.calrivia.actograph.activities.MainActivity;
import il.co.calrivia.actograph.fragments.SignInFragment;
import il.co.calrivia.data.User;
import il.co.calrivia.managers.BaseAppManager.ProcessTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class BaseAppManagerTest extends AppTestCase {

    @Test
    public void onlyTheRunningProcessMovesItsStepsAndLeavingItsStepsEndsIt() {
        startApp();
        BaseAppManager appManager = app.getAppManager();
        UserAccountManager login = app.getUserAccountManager();
        List<String> heard = new ArrayList<>();
        // Records each move as its index, with " finished" added when the process ended, so the
        // last entry shows the final transition.
        BaseAppManager.OnProcessStepChangedListener listener = (index, finished) -> heard.add(index + (finished ? " finished" : ""));

        appManager.startProcess(ProcessTypeEnum.LOGIN_PROCESS, listener);
        assertEquals(ProcessTypeEnum.LOGIN_PROCESS, appManager.getCurrentProcessType());
        // A newly started process sits on step 1, not 0.
        assertEquals(1, appManager.getCurrentStepIndex());
        // start-up is over, so it cannot move the login's steps
        assertFalse(app.getStartUpManager().jumpToNextStep());
        assertEquals(1, appManager.getCurrentStepIndex());
        // step 2 is the login's last: reaching it finishes the process
        assertTrue(login.jumpToNextStep());
        assertEquals(ProcessTypeEnum.NO_PROCESS, appManager.getCurrentProcessType());
        // Traced: from step 1 the jump reaches step 2, so the listener's last call is index 2 with
        // finished true, and the process type resets.
        assertEquals("2 finished", heard.get(heard.size() - 1));

        // going back before the first step cancels the process, and its listener hears no more
        appManager.startProcess(ProcessTypeEnum.LOGIN_PROCESS, listener);
        // From step 1 the back step reaches 0. It still returns true, and the listener hears index
        // 0 with finished false.
        assertTrue(login.jumpToBackStep());
        assertEquals(ProcessTypeEnum.NO_PROCESS, appManager.getCurrentProcessType());
        assertEquals("0", heard.get(heard.size() - 1));

        // a step set past the last finishes it too
        appManager.startProcess(ProcessTypeEnum.LOGIN_PROCESS, listener);
        assertTrue(login.jumpToStep(5));
        assertEquals(ProcessTypeEnum.NO_PROCESS, appManager.getCurrentProcessType());
        // The listener gets the requested index 5 as given, not clamped to the last step 2.
        assertEquals("5 finished", heard.get(heard.size() - 1));
    }

    @Test
    public void aFinishedProcessBringsBackTheScreenItStartedFromWhenThatLeftTheBackStack() {
        MainActivity main = startApp();
        // The screen shown before the process starts, kept so its identity can be compared at the
        // end.
        Fragment mainScreen = showing(main);
        Bundle restore = new Bundle();
        // This flag asks for the screen the process started from to be brought back once the
        // process finishes.
        restore.putBoolean(BaseProcessManager.KEY_RESTORE_TO_LAST_FRAGMENT, true);
        waitForScreenChange();
        app.getAppManager().startProcess(ProcessTypeEnum.LOGIN_PROCESS, restore);
        runUntil(() -> showing(main) instanceof SignInFragment);
        // With the back stack cleared, the starting screen cannot come back by popping the stack.
        main.clearAllFragmentsBackStack();

        waitForScreenChange();
        assertTrue(app.getUserAccountManager().jumpToStep(2));
        // == compares identity, so the process must show the very same fragment instance it
        // started from.
        runUntil(() -> showing(main) == mainScreen);
    }

    @Test
    public void translationsChooseByGenderFillPlaceholdersMarkLinksAndAreKept() {
        HashMap<String, String> translations = new HashMap<>();
        // The bracketed form holds three choices separated by bars. The assertions below use the
        // first when no gender is set, the second for MALE and the third for FEMALE.
        translations.put("welcome", "Thank you for taking part, [participant|sir|madam]");
        // Placeholders are filled in order by the extra arguments of getTranslationWithReplace:
        // "Dana" for <name> and "12" for <days>.
        translations.put("days_left", "Hi <name>, <days> days are left");
        // Braces mark the link text. getSpannableTranslation drops the braces and covers "terms of
        // use" with both a ClickableSpan and an UnderlineSpan.
        translations.put("terms", "Please read the {terms of use} first");
        app.getAppManager().setTranslation(translations);
        BaseAppManager texts = app.getAppManager();
        User user = app.getUserAccountManager().getUser();

        assertEquals("Thank you for taking part, participant", texts.getTranslation("welcome", R.string.alert_confirm));
        user.setGender(User.GenderTypeEnum.MALE);
        assertEquals("Thank you for taking part, sir", texts.getTranslation("welcome", R.string.alert_confirm));
        user.setGender(User.GenderTypeEnum.FEMALE);
        assertEquals("Thank you for taking part, madam", texts.getTranslation("welcome", R.string.alert_confirm));
        // An unknown key falls back to the given string resource, whose text here is "OK".
        assertEquals("OK", texts.getTranslation("no_such_key", R.string.alert_confirm));

        assertEquals("Hi Dana, 12 days are left", texts.getTranslationWithReplace("days_left", R.string.alert_confirm, "Dana", "12"));

        // A one-element array, so the anonymous span can set it.
        boolean[] clicked = {false};
        Spanned terms = (Spanned) texts.getSpannableTranslation("terms", R.string.alert_confirm, Color.BLUE, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                clicked[0] = true;
            }
        });
        assertEquals("Please read the terms of use first", terms.toString());
        // Spans are read back by type, and the [0] requires at least one of each.
        ClickableSpan link = terms.getSpans(0, terms.length(), ClickableSpan.class)[0];
        UnderlineSpan underline = terms.getSpans(0, terms.length(), UnderlineSpan.class)[0];
        assertEquals("terms of use", terms.subSequence(terms.getSpanStart(link), terms.getSpanEnd(link)).toString());
        assertEquals("terms of use", terms.subSequence(terms.getSpanStart(underline), terms.getSpanEnd(underline)).toString());
        link.onClick(new View(app));
        assertTrue(clicked[0]);

        // a new manager reads them back from disk
        texts.reset();
        // Expecting "madam" also shows that the FEMALE gender set above still applies after the
        // reset.
        assertEquals("Thank you for taking part, madam", app.getAppManager().getTranslation("welcome", R.string.alert_confirm));
    }
}
