/*
 * The main screen's fragment. initViews also swaps the activity's top bar for the main action bar
 * layout, whose menu button calls openMenu. openMenu builds a fresh list of drawer rows from the
 * current translations and shows it in the activity's left drawer. A chosen row closes the drawer
 * and passes its key to the general manager. The title view's long click opens the developers
 * dialog through the system services manager.
 */
package il.co.calrivia.actograph.fragments;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.calrivia.actograph.R;
import il.co.calrivia.actograph.adapters.MenuItemAdapter;
import il.co.calrivia.actograph.custom_views.ActionBarView;
import il.co.calrivia.actograph.data.DrawerRow;
import il.co.calrivia.actograph.data.DrawerTitleRow;
import il.co.calrivia.actograph.interfaces.IDrawerData;
import il.co.calrivia.actograph.server_request_data.IFeelMenuItem;
import il.co.calrivia.activities.BaseFragmentActivity;
import il.co.calrivia.intefraces.Translations;
import il.co.calrivia.widgets.InManageTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the app's top bar, whose menu button opens the drawer menu, and the study's
 * status text. A long press on the title opens the developers dialog.
 */
public class MainFragment extends IFeelBaseFragment {
	private static final String FRAGMENT_MAIN_TITLE = "main_title";
	private static final String FRAGMENT_MAIN_TEXT = "main_text";
	private static final String MENU_TITLE = "menu_title";
	private static final String MENU_SEND_FEEDBACK = "menu_send_feedback";
	private static final String MENU_ARTICLES = "menu_articles";
	private static final String MENU_QA = "menu_qa";
	private static final String MENU_START_QUESTIONNAIRE = "menu_start_questionnaire";
	private static final String MENU_TERMS_OF_USE = "menu_terms_of_use";
	private static final String MENU_HOW_APP_WORKS = "menu_how_app_works";
	private ActionBarView actionBarView;
	private InManageTextView tvMainTitle;
	private InManageTextView tvMainText;

	@Override
	public String getFragmentSimpleName() {
		return getClass().getSimpleName();
	}

	@Override
	protected void initViews(View view) {
		BaseFragmentActivity activity = app().getCurrentActivity();
		activity.setTopActionBarVisibility(View.VISIBLE);
		// The action bar view is looked up in the layout the activity installs, not in this
		// fragment's view.
		actionBarView = (ActionBarView) activity.setTopActionBarActionBarView(R.layout.action_bar_main).findViewById(R.id.actionBarView);
		tvMainTitle = (InManageTextView) view.findViewById(R.id.tvMainTitle);
		tvMainText = (InManageTextView) view.findViewById(R.id.tvMainText);
	}

	@Override
	protected void initTexts(Translations texts) {
		actionBarView.setTitleActionBar(texts.getTranslation(FRAGMENT_MAIN_TITLE, R.string.main_title));
		// The top bar and the screen title share one translation key, so they always show the same
		// text.
		tvMainTitle.setText(texts.getTranslation(FRAGMENT_MAIN_TITLE, R.string.main_title));
		tvMainText.setText(texts.getTranslation(FRAGMENT_MAIN_TEXT, R.string.main_text));
	}

	@Override
	protected void initListeners() {
		actionBarView.initClickListener(this::openMenu);
		tvMainTitle.setOnLongClickListener(view -> {
			app().getSystemServicesManager().showDevelopersDialog();
			// Returning true consumes the long press so no plain click follows it.
			return true;
		});
	}

	private void openMenu() {
		// The app manager serves as the translation source here.
		Translations texts = app().getAppManager();
		List<IDrawerData> items = new ArrayList<>();
		// Position 0 is the title row, a DrawerTitleRow that carries no key; the selectable rows
		// follow in the order added, so position 1 is send feedback and position 6 is terms of
		// use.
		items.add(new DrawerTitleRow(new IFeelMenuItem(texts.getTranslation(MENU_TITLE, R.string.menu_title), "", "")));
		items.add(menuRow(IFeelMenuItem.KEY_SEND_FEED_BACK, texts.getTranslation(MENU_SEND_FEEDBACK, R.string.menu_send_feedback)));
		items.add(menuRow(IFeelMenuItem.KEY_START_QUESTIONNAIRE, texts.getTranslation(MENU_START_QUESTIONNAIRE, R.string.menu_start_questionnaire)));
		items.add(menuRow(IFeelMenuItem.KEY_ARTICLES, texts.getTranslation(MENU_ARTICLES, R.string.menu_articles)));
		items.add(menuRow(IFeelMenuItem.KEY_QA, texts.getTranslation(MENU_QA, R.string.menu_qa)));
		items.add(menuRow(IFeelMenuItem.KEY_HOW_APP_WORKS, texts.getTranslation(MENU_HOW_APP_WORKS, R.string.menu_how_app_works)));
		items.add(menuRow(IFeelMenuItem.KEY_TERM_OF_USE, texts.getTranslation(MENU_TERMS_OF_USE, R.string.menu_terms_of_use)));

		MenuItemAdapter adapter = new MenuItemAdapter(app(), items);
		adapter.setOnItemSelectedListener((item, position, v) -> {
			// Only DrawerRow items react, so a tap on the title row does nothing.
			if (item instanceof DrawerRow) {
				app().getCurrentActivity().getDrawerManager().closeDrawer();
				// The drawer is closed before the item opens, so the new screen is not left behind
				// an open drawer.
				app().getGeneralManager().openMenuItem(((DrawerRow) item).getMenuItem().getId());
			}
		});
		// the top bar stays when other screens replace this one, so the menu uses the activity
		BaseFragmentActivity activity = app().getCurrentActivity();
		// Inflated with no parent because the drawer manager places the view itself.
		RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(activity).inflate(R.layout.view_drawer_menu, null);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.setAdapter(adapter);
		activity.getDrawerManager().openLeftDrawer(recyclerView, null);
	}

	private DrawerRow menuRow(int key, String title) {
		// The key becomes the item's id, which openMenuItem uses to pick the screen.
		return new DrawerRow(new IFeelMenuItem(key, title, "", ""));
	}

	@Override
	protected int getContentResource() {
		return R.layout.fragment_main;
	}
}
