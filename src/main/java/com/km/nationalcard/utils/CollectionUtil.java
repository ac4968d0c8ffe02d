/*
 * Converts between lists, sets and arrays, and filters or reorders lists in place. The converters
 * return null rather than an empty result for null or empty input. The array-based filter copies
 * the array with toArrayList and then hands the copy to the list filter, which removes rejected
 * elements through the iterator. move shifts one element within the same list and returns that
 * list.
 */
package com.km.nationalcard.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class CollectionUtil {

    public static <T> T[] toArray(List<T> src, Class<T> type) {

        if (null == src || 0 == src.size()) {
            return null;
        }

        int size = src.size();

        try {
            // Array.newInstance builds an array of exactly the runtime element type and size, so
            // toArray fills it instead of allocating one. An element not of that type, or a null
            // type, ends in the catch, which prints the error and returns null.
            T[] arr = (T[]) Array.newInstance(type, size);
            return src.toArray(arr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static <T> T[] toArray(Set<T> src, Class<T> type) {

        if (null == src || 0 == src.size()) {
            return null;
        }

        int size = src.size();

        try {
            T[] arr = (T[]) Array.newInstance(type, size);
            return src.toArray(arr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static <T> HashSet<T> toHashSet(T[] src) {

        if (null == src || 0 == src.length) {
            return null;
        }

        // Equal elements collapse into one entry, so an array {"a","a"} yields a set of size 1.
        HashSet<T> hashSet = new HashSet<T>();
        Collections.addAll(hashSet, src);

        return hashSet;
    }

    public static <T> ArrayList<T> toArrayList(T[] src) {

        if (null == src || 0 == src.length) {
            return null;
        }

        ArrayList<T> arrayList = new ArrayList<T>();
        Collections.addAll(arrayList, src);

        return arrayList;
    }

    /**
     * Predicate used by filter: true keeps the element and false drops it.
     */
    public static interface Checker<T> {
        public boolean check(T object);
    }

    public static <T> List<T> filter(List<T> list, Checker<T> checker) {

        // The list is changed in place, so it must support Iterator.remove. For [1,2,3] with an
        // even-number check, the same list ends up as [2].
        Iterator<T> i = list.iterator();

        while (i.hasNext()) {
            if (!checker.check(i.next())) {
                i.remove();
            }
        }

        return list;
    }

    public static <T> List<T> filter(T[] src, Checker<T> checker) {
        // Copying into a fresh ArrayList leaves the caller's array untouched and gives a list that
        // supports removal.
        ArrayList<T> list = CollectionUtil.toArrayList(src);
        if (null == list) {
            return null;
        }
        return filter(list, checker);
    }

    public static <T> Collection<T> move(List<T> list, int from, int to) {

        int max = list.size() - 1;

        // Equal indices, or an index past the end, return the list unchanged.
        if (from == to || from > max || to > max) {
            return list;
        }

        if (from < to) {

            // Removing "from" shifts the later indices down by one, so the element that stood at
            // "to" is now at to - 1 and the moved one goes right after it, at "to". For
            // [a,b,c,d] with from 0 and to 2 the result is [b,c,a,d].
            T first = list.get(from);
            list.remove(from);
            list.add(to, first);

        } else {
            // When moving left, removal does not shift indices below "from", so inserting at "to"
            // lands exactly there: [a,b,c,d] with from 3 and to 1 becomes [a,d,b,c].
            T temp = list.get(from);
            list.remove(from);
            list.add(to, temp);
        }

        return list;
    }

}
