/*
 * Checks the waterfall order of AdHolderBase. A subclass records which position ids loadPosition
 * is asked for, without loading anything.
 */
package ad.base;

import static org.junit.Assert.assertEquals;

import app.ad.model.AdPosition;
import app.ad.model.AdPositionGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdHolderBaseTest {

    static class Holder extends AdHolderBase {
        final List<String> loaded = new ArrayList<>();

        Holder(AdPositionGroup group) {
            super(group);
        }

        @Override
        protected void loadPosition(AdPosition adPosition) {
            loaded.add(adPosition.positionId);
        }
    }

    private static AdPosition position(String id) {
        return new AdPosition("1", id, "au" + id, "pl" + id);
    }

    @Test
    public void waterfallMovesToNextPositionAndWrapsAfterLast() {
        Holder holder = new Holder(new AdPositionGroup("g",
                Arrays.asList(position("a"), position("b"), position("c"))));
        // Over three positions, starting at index 0 and calling next three times loads a, b and c,
        // then wraps back to a.
        holder.loadAt(0);
        holder.next();
        holder.next();
        holder.next();
        assertEquals(Arrays.asList("a", "b", "c", "a"), holder.loaded);
    }

    @Test
    public void noPositionsLoadsNothing() {
        // A null group means there are no positions, so neither loadAt nor next may reach
        // loadPosition.
        Holder holder = new Holder(null);
        holder.loadAt(0);
        holder.next();
        assertEquals(0, holder.loaded.size());
    }
}
