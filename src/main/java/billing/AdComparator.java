package billing;

import java.util.Comparator;

import tic.tac.toe.bean.AdItem;

public class AdComparator implements Comparator<AdItem> {
    @Override
    public int compare(AdItem o1, AdItem o2) {
        return compareByWeight(o1, o2);
    }

    /**
     * Heavier first; equal weights compare as equal, and AdIconLoader shuffles before it sorts.
     */
    public int compareByWeight(AdItem ad1, AdItem ad2) {
        return ad2.getWeight() - ad1.getWeight();
    }
}
