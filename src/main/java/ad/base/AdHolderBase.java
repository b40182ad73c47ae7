/*
 * Keeps the ordered positions of one position group and walks them round-robin. loadAt hands the
 * position at an index to the subclass's loadPosition, and next advances the index and wraps it to
 * 0. Subclasses share index, attempts, size and the loading flag to drive retries across
 * positions.
 */
package ad.base;

import android.util.Log;

import app.ad.model.AdPosition;
import app.ad.model.AdPositionGroup;

import java.util.List;

public abstract class AdHolderBase {
    protected List<AdPosition> positions;
    protected AdPositionGroup positionMeta;
    protected int index = 0;
    protected int attempts=0;
    protected int size = 0;
    protected boolean loading=false;

    public AdHolderBase(AdPositionGroup positionMeta){
        this.positionMeta=positionMeta;
        // A null group leaves positions null and size 0, so hasPositions is false and loadAt does
        // nothing.
        if(positionMeta!=null) {
            positions = positionMeta.positions;
            size = positions.size();
        }
    }

    protected void loadAt(int index){
        if(hasPositions()) {
            AdPosition position=positions.get(index);
            Log.i("strategy","index className ="+position+", index ="+index);
            loadPosition(position);
        }
    }

    protected abstract void loadPosition(AdPosition adPosition);

    protected boolean hasPositions(){
        return positions != null && !positions.isEmpty();
    }

    protected void next(){
        // With size 3 and index 2, the increment gives 3, which wraps back to 0.
        if (++index >= size) {
            index = 0;
        }
        loadAt(index);
    }

    public boolean isLoading() {
        return loading;
    }

    protected void clearLoading(){
        this.loading=false;
    }

    protected void setLoading(){
        this.loading=true;
    }
}
