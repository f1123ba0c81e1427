package com.meldatia.ireward.tv.tools;

import java.util.Collections;
import java.util.List;

public class ArrayUtils {
    /**
     * Swaps the items at i and j.
     */
    public static <T> void ExchangeElement(List<T> list, int i, int j) {
        // An index outside the list throws IndexOutOfBoundsException.
        Collections.swap(list, i, j);
    }
}
