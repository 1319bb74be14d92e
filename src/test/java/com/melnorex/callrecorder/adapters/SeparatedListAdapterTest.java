/*
 * Checks that re-adding a section header keeps the header's original position but replaces its
 * rows, and that a header with no rows adds nothing to the count.
 */
package com.melnorex.callrecorder.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SeparatedListAdapterTest {
    Context context = RuntimeEnvironment.getApplication();

    /**
     * Wraps the strings in a platform list adapter with a stock single-line layout, which is
     * enough to give each section a count and items.
     */
    private ArrayAdapter<String> rows(String... rows) {
        return new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows);
    }

    @Test
    public void addingAHeaderAgainReplacesItsRowsInPlace() {
        SeparatedListAdapter adapter = new SeparatedListAdapter(context);
        adapter.addSection(" Today", rows("a", "b"));
        adapter.addSection("Mon, 05 Feb 2024", rows("c"));
        adapter.addSection(" Today", rows("b", "a"));
        adapter.addSection("Sun, 04 Feb 2024", rows());

        // The " Today" header plus its two rows, then the "Mon" header plus one row, make 5; the
        // empty "Sun" section adds nothing.
        assertEquals(5, adapter.getCount());
        assertEquals(" Today", adapter.getItem(0));
        // Header positions report as disabled, while row positions report as enabled.
        assertFalse(adapter.isEnabled(0));
        assertEquals("b", adapter.getItem(1));
        assertTrue(adapter.isEnabled(2));
        assertEquals("a", adapter.getItem(2));
        assertEquals("Mon, 05 Feb 2024", adapter.getItem(3));
        assertEquals("c", adapter.getItem(4));
    }
}
