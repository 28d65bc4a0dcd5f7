/*
 * Read-only list base driven entirely by index access. Subclasses supply get and size, and this
 * class builds equality, hashing, searching, iteration and sublists on top of them. copyOf and
 * construct are the entry points; they share one EMPTY instance for zero length and reject null
 * elements. Every mutator throws UnsupportedOperationException.
 */
package location.internal;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public abstract class ImmutableList extends ImmutableCollection implements List, RandomAccess {
    /**
     * A single iterator over EMPTY at position 0, which listIterator returns for every empty list
     * instead of allocating a new one.
     */
    private static final UnmodifiableListIterator EMPTY_LIST_ITERATOR = new ImmutableListItr(RegularImmutableList.EMPTY, 0);

    ImmutableList() {
    }

    public static ImmutableList empty() {
        return RegularImmutableList.EMPTY;
    }

    public static ImmutableList copyOf(Collection collection) {
        // An existing ImmutableCollection is reused through asList and skips the null scan. It is
        // copied through toArray only when it reports itself as a partial view; otherwise that
        // same list is returned.
        if (collection instanceof ImmutableCollection) {
            ImmutableList list = ((ImmutableCollection) collection).asList();
            if (list.isPartialView()) {
                Object[] array = list.toArray();
                return construct(array, array.length);
            }
            return list;
        }
        // Any other collection is copied to an array and scanned; the first null aborts, for
        // example with "at index 2" when the third element is null.
        Object[] array = collection.toArray();
        int length = array.length;
        for (int index = 0; index < length; index++) {
            Object element = array[index];
            if (element == null) {
                // Capacity is the digit count of index plus 9, the length of "at index "; for
                // index 12 that is 2 + 9 = 11.
                throw new NullPointerException(new StringBuilder(String.valueOf(index).length() + 9).append("at index ").append(index).toString());
            }
        }
        return construct(array, length);
    }

    static ImmutableList construct(Object[] array, int length) {
        // Zero length always yields the shared EMPTY. Otherwise the array is stored without
        // copying, and length may be smaller than array.length.
        return length == 0 ? RegularImmutableList.EMPTY : new RegularImmutableList(array, length);
    }

    @Override
    @Deprecated
    public final void add(int index, Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final boolean addAll(int index, Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean contains(Object object) {
        // indexOf returns -1 for null, so contains(null) is always false.
        return indexOf(object) >= 0;
    }

    @Override
    public final UnmodifiableIterator unmodifiableIterator() {
        return listIterator(0);
    }

    @Override
    public final boolean equals(Object object) {
        List list;
        int size;
        if (object == this) {
            return true;
        }
        // Sizes are compared first, so lists of different length are unequal without any element
        // being compared.
        if (!(object instanceof List) || (size = size()) != (list = (List) object).size()) {
            return false;
        }
        // A list without RandomAccess is walked with paired iterators instead of repeated get
        // calls, and equality also requires the other iterator to be exhausted at the end.
        if (!(list instanceof RandomAccess)) {
            Iterator it = iterator();
            Iterator otherIt = list.iterator();
            while (it.hasNext()) {
                if (!otherIt.hasNext() || !Objects2.equal(it.next(), otherIt.next())) {
                    return false;
                }
            }
            return !otherIt.hasNext();
        }
        for (int index = 0; index < size; index++) {
            if (!Objects2.equal(get(index), list.get(index))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Same formula as List.hashCode: start at 1, then fold each element as 31 times the
        // running hash plus its hash. For element hashes 2 and 3: (1*31+2)*31+3 = 1026. Elements
        // are never null, so hashCode is called directly.
        int hash = 1;
        int size = size();
        for (int index = 0; index < size; index++) {
            hash = (hash * 31) + get(index).hashCode();
        }
        return hash;
    }

    @Override
    @Deprecated
    public final ImmutableList asList() {
        return this;
    }

    @Override
    public final int indexOf(Object object) {
        // Null is never an element, so it returns -1 at once; otherwise a linear scan calls
        // object.equals on each element.
        if (object == null) {
            return -1;
        }
        int size = size();
        for (int index = 0; index < size; index++) {
            if (object.equals(get(index))) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public final Iterator iterator() {
        return listIterator(0);
    }

    @Override
    public final int lastIndexOf(Object object) {
        if (object == null) {
            return -1;
        }
        // Scans from the end so that the highest matching index is returned.
        for (int index = size() - 1; index >= 0; index--) {
            if (object.equals(get(index))) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public final ListIterator listIterator() {
        return listIterator(0);
    }

    // Copies the elements into the array starting at offset, and returns offset plus the element
    // count.
    @Override
    int copyIntoArray(Object[] array, int offset) {
        int size = size();
        for (int index = 0; index < size; index++) {
            array[offset + index] = get(index);
        }
        return offset + size;
    }

    @Override
    public ImmutableList subList(int fromIndex, int toIndex) {
        // Bounds are checked before either shortcut. A full range returns this, an empty range
        // returns EMPTY, and subList(2, 5) on a ten-element list yields an ImmutableSubList with
        // offset 2 and length 3.
        Preconditions.checkPositionIndexes(fromIndex, toIndex, size());
        int length = toIndex - fromIndex;
        if (length == size()) {
            return this;
        }
        if (length == 0) {
            return RegularImmutableList.EMPTY;
        }
        return new ImmutableSubList(this, fromIndex, length);
    }

    @Override
    @Deprecated
    public final Object remove(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final Object set(int index, Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final UnmodifiableListIterator listIterator(int index) {
        // The index is validated against size() first; after that an empty list always gets the
        // shared EMPTY_LIST_ITERATOR.
        Preconditions.checkPositionIndex(index, size(), "index");
        return isEmpty() ? EMPTY_LIST_ITERATOR : new ImmutableListItr(this, index);
    }
}
