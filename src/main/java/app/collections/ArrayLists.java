/*
 * Wraps an array as a List view through one static helper.
 */
package app.collections;

import java.util.Arrays;
import java.util.List;

class ArrayLists {

   static <T> List<T> arrayToList(T[] array){
        // The fixed-size list writes through to the array; add or remove throws
        // UnsupportedOperationException.
        return Arrays.asList(array);
    }
}
