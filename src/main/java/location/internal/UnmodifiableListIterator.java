/*
 * ListIterator base adding add and set, both always throwing UnsupportedOperationException, on top
 * of the inherited throwing remove; subclasses supply the navigation methods.
 */
package location.internal;

import java.util.ListIterator;

public abstract class UnmodifiableListIterator extends UnmodifiableIterator implements ListIterator {
    @Override
    @Deprecated
    public final void add(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final void set(Object element) {
        throw new UnsupportedOperationException();
    }

    protected UnmodifiableListIterator() {
    }
}
