/*
 * Exercises the project's base adapters through anonymous subclasses that only fill the
 * framework's one- and two-line rows. The list, multiple-cell, expandable and recycler adapters
 * are driven directly or through a laid-out RecyclerView. The fragment pager adapter is driven
 * through a real activity's ViewPager. The helpers text and setText read and write text1 on any
 * row an adapter returns, and layout gives a view an exact size so its children get created. The
 * pager checks idle the main looper after layout, because fragment transactions commit there.
 */
package il.co.calrivia.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import il.co.calrivia.actograph.AppTestCase;
import il.co.calrivia.fragments.BaseFragment;
import il.co.calrivia.intefraces.Translations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Rows are the framework's simple_list_item_1 (text1) and simple_list_item_2 (text1, text2).
 */
public class BaseAdaptersTest extends AppTestCase {
    private static final int ONE_LINE = android.R.layout.simple_list_item_1;
    private static final int TWO_LINES = android.R.layout.simple_list_item_2;

    private static String text(View row) {
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }

    private static void setText(View row, String text) {
        ((TextView) row.findViewById(android.R.id.text1)).setText(text);
    }

    private static void layout(View view) {
        // Exact 400 by 2000 pixel specs give the view a fixed size, since a RecyclerView or
        // ViewPager creates and places its children only during a layout pass; measure must come
        // before layout.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 2000);
    }

    @Test
    public void listAdapterFillsAndRecyclesRowsAndReportsTheirClicks() {
        List<Integer> clicked = new ArrayList<>();
        BaseListAdapter<String> adapter = new BaseListAdapter<String>(app, ONE_LINE, Arrays.asList("Send feedback", "Questionnaire")) {
            @Override
            protected void fillView(String data, int position, View convertView) {
                setText(convertView, data);
            }
        };
        adapter.setOnItemClickedListener((v, position) -> clicked.add(position));
        ListView list = new ListView(app);

        // Position 1 is asked for first, so its click records 1; after the data is replaced, this
        // same row is passed back as convertView for position 0.
        View row = adapter.getView(1, null, list);
        assertEquals("Questionnaire", text(row));
        row.performClick();
        adapter.setNewData(Collections.singletonList("Articles"));
        // The given convertView is reused rather than a new row inflated, and its later click
        // reports the new position 0, so the clicks read [1, 0].
        assertSame(row, adapter.getView(0, row, list));
        assertEquals("Articles", text(row));
        row.performClick();

        assertEquals(1, adapter.getCount());
        assertEquals(Arrays.asList(1, 0), clicked);
    }

    @Test
    public void multipleCellsAdapterInflatesEachRowTypesLayout() {
        BaseMultipleCellsListAdapter<String> adapter = new BaseMultipleCellsListAdapter<String>(app,
                new ArrayList<>(Arrays.asList("Menu", "Send feedback")), TWO_LINES, ONE_LINE) {
            @Override
            public int getItemViewType(int position) {
                return position == 0 ? 0 : 1;
            }

            @Override
            public void fillView(View view, String data, int position) {
                setText(view, data);
            }
        };
        ListView list = new ListView(app);

        View title = adapter.getView(0, null, list);
        View row = adapter.getView(1, null, list);
        // Only the title row has text2, which shows each row was inflated from its own type's
        // layout.
        assertNotNull(title.findViewById(android.R.id.text2));
        assertNull(row.findViewById(android.R.id.text2));
        assertEquals("Send feedback", text(row));

        adapter.addRow("Articles");
        adapter.removeRow("Menu");
        // The new row is appended after "Send feedback" and "Menu" is removed by value, leaving
        // two items in that order.
        assertEquals(Arrays.asList("Send feedback", "Articles"), Arrays.asList(adapter.getItem(0), adapter.getItem(1)));
    }

    @Test
    public void expandableAdapterFillsGroupsAndTheirChildren() {
        List<List<String>> groups = new ArrayList<>();
        // A group is a list whose first element is its title and whose remaining elements are its
        // children, as the overrides below read it.
        groups.add(Arrays.asList("Study", "Articles", "Questions and answers"));
        BaseExpandableListAdapterBase<List<String>> adapter = new BaseExpandableListAdapterBase<List<String>>(app, ONE_LINE, TWO_LINES, groups) {
            @Override
            public void fillGroupView(View convertView, List<String> group, int groupPosition, boolean isExpanded) {
                setText(convertView, group.get(0));
            }

            @Override
            public void fillChildView(View convertView, List<String> group, int childPosition, int groupPosition, boolean isLastChild, ViewGroup parent) {
                setText(convertView, group.get(childPosition + 1));
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                // One less than the list's size because the first element is the title; three
                // elements give two children.
                return items.get(groupPosition).size() - 1;
            }

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                return items.get(groupPosition).get(childPosition + 1);
            }

            @Override
            public long getGroupId(int groupPosition) {
                return groupPosition;
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return childPosition;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return true;
            }
        };
        ExpandableListView list = new ExpandableListView(app);

        assertEquals("Study", text(adapter.getGroupView(0, true, null, list)));
        // Child 1 of group 0 is element 2 of the group's list.
        assertEquals("Questions and answers", text(adapter.getChildView(0, 1, true, null, list)));
        adapter.addRow(Arrays.asList("Contact", "Send feedback"));
        assertEquals(2, adapter.getGroupCount());
        assertEquals("Contact", text(adapter.getGroupView(1, false, null, list)));
    }

    private RecyclerView recyclerList(BaseRecyclerAdapter<String> adapter) {
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        layout(list);
        return list;
    }

    /**
     * Every recycler test starts from the same two items; rows get their text in updateRowData,
     * and the two-argument onBindViewHolder is overridden to do nothing.
     */
    private BaseRecyclerAdapter<String> recyclerAdapter() {
        return new BaseRecyclerAdapter<String>(app, new ArrayList<>(Arrays.asList("Send feedback", "Questionnaire")), ONE_LINE) {
            @Override
            public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, View view, int viewType) {
                return new RecyclerViewHolder<String>(view) {
                    @Override
                    public void updateRowData(String item, int position, List<Object> payloads) {
                        setText(itemView, item);
                    }
                };
            }

            @Override
            public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            }
        };
    }

    @Test
    public void recyclerAdapterBindsRowsReportsSelectionsAndShowsAddedItems() {
        String[] selected = new String[1];
        BaseRecyclerAdapter<String> adapter = recyclerAdapter();
        adapter.setOnItemSelectedListener((item, position, v) -> selected[0] = item);
        // recyclerList lays the list out, so both rows exist as children 0 and 1 before they are
        // read or clicked.
        RecyclerView list = recyclerList(adapter);

        assertEquals("Questionnaire", text(list.getChildAt(1)));
        list.getChildAt(1).performClick();
        assertEquals("Questionnaire", selected[0]);

        adapter.addItems(Collections.singletonList("Articles"));
        // A second layout pass is needed before the added item's row exists as child 2.
        layout(list);
        assertEquals("Articles", text(list.getChildAt(2)));
    }

    @Test
    public void recyclerAdapterIgnoresATapOnARowBeingRemoved() {
        List<String> selected = new ArrayList<>();
        BaseRecyclerAdapter<String> adapter = recyclerAdapter();
        adapter.setOnItemSelectedListener((item, position, v) -> selected.add(item));
        RecyclerView list = recyclerList(adapter);

        adapter.removeItem("Questionnaire");
        // No layout pass runs after the removal, so the old row is still child 1 when it is
        // tapped, and the adapter must drop this tap.
        list.getChildAt(1).performClick();
        assertEquals(Collections.emptyList(), selected);
    }

    @Test
    public void recyclerAdapterTakesBackItsOwnEditedList() {
        BaseRecyclerAdapter<String> adapter = recyclerAdapter();
        // The list from getData is edited and handed back; the result holds each of the three
        // items once, neither emptied nor duplicated by setNewData.
        List<String> data = adapter.getData();
        data.add("Articles");
        adapter.setNewData(data);
        assertEquals(Arrays.asList("Send feedback", "Questionnaire", "Articles"), adapter.getData());
    }

    /**
     * The smallest page the pager can show: it inflates ONE_LINE and sets nothing up.
     */
    public static class Page extends BaseFragment {
        @Override
        public String getFragmentSimpleName() {
            return "Page";
        }

        @Override
        protected int getContentResource() {
            return ONE_LINE;
        }

        @Override
        protected void initViews(View view) {
        }

        @Override
        protected void initTexts(Translations translations) {
        }

        @Override
        protected void initListeners() {
        }
    }

    private ViewPager pager(String... titles) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // A fragment pager needs its container to have an id, because the fragment manager places
        // pages into the view with that id.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        BaseFragmentStatePagerAdapter adapter = new BaseFragmentStatePagerAdapter(activity.getSupportFragmentManager(), app, titles) {
            @Override
            protected BaseFragment createBaseFragment(int position) {
                return new Page();
            }
        };
        pager.setAdapter(adapter);
        layout(pager);
        // Idling runs the pending fragment transactions, so the pages are added before the pager
        // is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return pager;
    }

    @Test
    public void pagerAdapterMakesAPagePerTitleAndKeepsItsFragments() {
        BaseFragmentStatePagerAdapter adapter = (BaseFragmentStatePagerAdapter) pager("Articles", "Questions and answers").getAdapter();

        assertEquals(2, adapter.getCount());
        assertEquals("Questions and answers", adapter.getPageTitle(1));
        assertTrue(adapter.getFragmentAtPosition(0).isAdded());
        assertTrue(adapter.getFragmentAtPosition(1).isAdded());
    }

    @Test
    public void pagerAdapterFindsALivePageAfterEarlierOnesAreDestroyed() {
        ViewPager pager = pager("Study", "Articles", "Questions and answers", "Contact");
        BaseFragmentStatePagerAdapter adapter = (BaseFragmentStatePagerAdapter) pager.getAdapter();
        // Jumps straight to the last of four pages. With the ViewPager's default offscreen limit
        // of one, only pages 2 and 3 are kept, so page 0 is destroyed and its lookup gives null.
        pager.setCurrentItem(3, false);
        layout(pager);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(adapter.getFragmentAtPosition(0));
        assertTrue(adapter.getFragmentAtPosition(3).isAdded());
    }

    @Test
    public void pagerAdapterRefreshRecreatesEveryLivePage() {
        BaseFragmentStatePagerAdapter adapter = (BaseFragmentStatePagerAdapter) pager("Articles", "Questions and answers").getAdapter();
        Fragment first = adapter.getFragmentAtPosition(0);
        Fragment second = adapter.getFragmentAtPosition(1);

        adapter.innerNotifyDataSetChanged();
        // Idling lets the removal and recreation of the pages commit before the fragments are
        // compared.
        shadowOf(Looper.getMainLooper()).idle();

        // Each position now holds a different fragment instance that is added, so every live page
        // was rebuilt rather than kept.
        assertTrue(adapter.getFragmentAtPosition(0) != first && adapter.getFragmentAtPosition(0).isAdded());
        assertTrue(adapter.getFragmentAtPosition(1) != second && adapter.getFragmentAtPosition(1).isAdded());
    }
}
