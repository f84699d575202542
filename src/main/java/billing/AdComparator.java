package billing;

import java.util.Comparator;
import java.util.Random;

import tic.tac.toe.bean.AdItem;

public class AdComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareByWeight((AdItem) o1, (AdItem) o2);
    }

    public int compareByWeight(AdItem ad1, AdItem ad2) {
        int result = ad2.getWeight() - ad1.getWeight();
        if (result == 0) {
            int v = new Random().nextInt(2);
            // -1 or 1
            result = v * 2 - 1;
        }
        return result;
    }
}
