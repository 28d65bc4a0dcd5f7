/*
 * Array-backed ImmutableList exposing the first length slots of its array, with EMPTY, over a
 * zero-length array, as the shared empty list.
 */
package location.internal;

import java.util.Objects;

final class RegularImmutableList extends ImmutableList {
    static final ImmutableList EMPTY = new RegularImmutableList(new Object[0], 0);
    /**
     * Stored as given, not copied, so the passed array must stay unchanged afterwards; slots at or
     * past length are never read through get.
     */
    final transient Object[] elements;
    private final transient int length;

    RegularImmutableList(Object[] array, int length) {
        this.elements = array;
        this.length = length;
    }

    @Override
    public final Object get(int index) {
        // The check is against length rather than elements.length, so slots beyond length stay out
        // of reach.
        Preconditions.checkElementIndex(index, this.length, "index");
        Object element = this.elements[index];
        // A null slot throws NullPointerException here; copyOf already rejects nulls before
        // construction.
        Objects.requireNonNull(element);
        return element;
    }

    @Override
    public final int size() {
        return this.length;
    }

    @Override
    final Object[] internalArray() {
        return this.elements;
    }

    @Override
    final int internalArrayStart() {
        return 0;
    }

    @Override
    final int internalLength() {
        return this.length;
    }

    /**
     * Always false, since the list starts at index 0 of its own array; copyOf therefore returns
     * such a list unchanged.
     */
    @Override
    final boolean isPartialView() {
        return false;
    }

    @Override
    final int copyIntoArray(Object[] array, int offset) {
        // Writes starting at offset in the target array; the target must hold at least offset +
        // length slots.
        System.arraycopy(this.elements, 0, array, offset, this.length);
        return offset + this.length;
    }
}
