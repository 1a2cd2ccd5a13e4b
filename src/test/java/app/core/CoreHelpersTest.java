/*
 * Checks small core helpers, one test each: the list-backed multimap and its views, KeyWrapper
 * equality, Combinatorics counts, RangeChecks messages, the preferences and camera factory
 * holders, drawable loading and extras copying. resetStatics clears the static state these tests
 * set after each one runs.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import app.extras.CopyExtras;
import app.extras.EmptyExtras;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import maps.CameraUpdateFactoryDelegate;

import model.ValueHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreHelpersTest {

    /**
     * A record, so two keys with the same name are equal and hash alike, which the KeyWrapper test
     * relies on.
     */
    record Key(String name) implements Payload {
    }

    @After
    public void resetStatics() {
        // Clears what the tests set, so a later test doesn't see an earlier test's preferences,
        // factory delegate or EMPTY entries.
        PreferencesHolder.preferences = null;
        CameraUpdateHolder.delegate = null;
        EmptyExtras.EMPTY.map.clear();
    }

    @Test
    public void multimapKeepsEveryValue() {
        ListBackedMultimap multimap = new ListBackedMultimap();
        multimap.put("a", 1);
        // Putting the same pair twice keeps both, so size reaches 3 and a's list holds 1 twice.
        multimap.put("a", 1);
        multimap.put("b", 2);
        assertEquals(3, multimap.size);
        assertEquals(Map.of("a", List.of(1, 1), "b", List.of(2)), multimap.asMap());
        // Set.copyOf folds the two a=1 pairs into one, so the size check below is what proves the
        // view yields all three. SimpleEntry equals the view's immutable entries under the
        // Map.Entry contract.
        assertEquals(Set.of(new AbstractMap.SimpleEntry<>("a", 1), new AbstractMap.SimpleEntry<>("b", 2)), Set.copyOf(multimap.entries()));
        assertEquals(3, multimap.entries().size());

        ListBackedMultimap same = new ListBackedMultimap();
        same.put("b", 2);
        same.put("a", 1);
        same.put("a", 1);
        // Built in another order, the same pairs must still give equal multimaps, equal hashes and
        // equal text.
        assertEquals(multimap, same);
        assertEquals(multimap.hashCode(), same.hashCode());
        assertEquals(multimap.toString(), same.toString());
        same.put("b", 3);
        assertNotEquals(multimap, same);

        // Keeps a's collection from before clear; it must be empty afterwards, so clear empties
        // the live collections rather than only dropping them.
        Collection<?> values = (Collection<?>) multimap.asMap().get("a");
        multimap.clear();
        assertEquals(0, multimap.size);
        assertTrue(values.isEmpty());
        assertTrue(multimap.asMap().isEmpty());
    }

    @Test
    public void keyWrappersOfEqualKeysAreEqual() {
        KeyWrapper wrapper = new KeyWrapper(new ValueHolder(new Key("a")));
        KeyWrapper same = new KeyWrapper(new ValueHolder(new Key("a")));
        assertEquals(wrapper, same);
        assertEquals(wrapper.hashCode(), same.hashCode());
        assertNotEquals(wrapper, new KeyWrapper(new ValueHolder(new Key("b"))));
        // Wrappers of null values must compare equal too.
        assertEquals(new KeyWrapper(new ValueHolder(null)), new KeyWrapper(new ValueHolder(null)));
    }

    @Test
    public void countsCombinations() {
        assertEquals(1, Combinatorics.binomial(5, 0));
        assertEquals(10, Combinatorics.binomial(5, 2));
        assertEquals(10, Combinatorics.binomial(5, 3));
        assertEquals(252, Combinatorics.binomial(10, 5));
        // {2, 2}: one first length (1), total C(2, 0) = 1, less 1 when the remaining 3 exceeds min.
        assertEquals(0, Combinatorics.countSequences(new int[] {2, 2}, 2, false));
        assertEquals(1, Combinatorics.countSequences(new int[] {2, 2}, 3, false));
        // {3, 2, 2}: C(5, 1) + C(4, 1) + C(2, 0) = 10; unsmudged takes C(2, 1) off the second
        // length; min 4 takes 2 * C(0, 0) off the first.
        assertEquals(10, Combinatorics.countSequences(new int[] {3, 2, 2}, 9, false));
        assertEquals(8, Combinatorics.countSequences(new int[] {3, 2, 2}, 9, true));
        assertEquals(8, Combinatorics.countSequences(new int[] {3, 2, 2}, 4, false));
        // An empty list of lengths counts no sequences.
        assertEquals(0, Combinatorics.countSequences(new int[0], 1, false));
    }

    @Test
    public void checksIndexRanges() {
        // The edges are allowed: to may equal size, and from may equal to for an empty range.
        RangeChecks.checkFromToIndex(0, 10, 10);
        RangeChecks.checkFromToIndex(3, 3, 10);
        // A negative from, or a to past size, is an IndexOutOfBoundsException whose message lists
        // all three values; from greater than to is an IllegalArgumentException instead.
        assertEquals("fromIndex: -1, toIndex: 2, size: 10",
            assertThrows(IndexOutOfBoundsException.class, () -> RangeChecks.checkFromToIndex(-1, 2, 10)).getMessage());
        assertThrows(IndexOutOfBoundsException.class, () -> RangeChecks.checkFromToIndex(0, 11, 10));
        assertEquals("fromIndex: 5 > toIndex: 3",
            assertThrows(IllegalArgumentException.class, () -> RangeChecks.checkFromToIndex(5, 3, 10)).getMessage());
    }

    @Test
    public void sharesOnePreferencesInstance() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = PreferencesHolder.getPreferences(app);
        // The second call must return the very same instance, and a committed write must read back
        // through a later call.
        assertSame(preferences, PreferencesHolder.getPreferences(app));
        preferences.edit().putString("k", "v").commit();
        assertEquals("v", PreferencesHolder.getPreferences(app).getString("k", null));
    }

    @Test
    public void loadsDrawablesAndTheCameraFactory() {
        assertNotNull(DrawableLoader.getDrawable(RuntimeEnvironment.getApplication(), android.R.drawable.ic_delete));
        // Before a delegate is set, getCameraUpdateFactory throws a NullPointerException with this
        // message; afterwards it returns the set delegate itself.
        assertEquals("CameraUpdateFactory is not initialized",
            assertThrows(NullPointerException.class, CameraUpdateHolder::getCameraUpdateFactory).getMessage());
        CameraUpdateFactoryDelegate delegate = new CameraUpdateFactoryDelegate() { };
        CameraUpdateHolder.delegate = delegate;
        assertSame(delegate, CameraUpdateHolder.getCameraUpdateFactory());
    }

    @Test
    public void copiesExtrasInOrder() {
        EmptyExtras source = new EmptyExtras(0);
        source.map.put("b", 2);
        source.map.put("a", 1);
        // The copy must keep the source's insertion order, b before a.
        assertEquals(List.of("b", "a"), List.copyOf(new CopyExtras(source).map.keySet()));
        assertTrue(new CopyExtras(0).map.isEmpty());
        EmptyExtras.EMPTY.map.put("c", 3);
        // CopyExtras(0) copies EmptyExtras.EMPTY, so an entry put there shows up in a new copy;
        // resetStatics clears it afterwards.
        assertEquals(Map.of("c", 3), new CopyExtras(0).map);
    }
}
