/*
 * Singleton context element that serves as its own key. A lookup by that key finds it, and
 * removing that key leaves the empty context.
 */
package unnamed;

/** A context element that is its own key. */
public final class ElementKeySelf implements ContextElement, ContextKey {
    public static final ElementKeySelf INSTANCE = new ElementKeySelf();

    @Override
    public final Object fold(Object initial, BinaryOperation operation) {
        // With a single element, folding is one call of the operation on the initial value and
        // this.
        return operation.find(initial, this);
    }

    @Override
    public final ContextKey getKey() {
        return this;
    }

    @Override
    public final ContextElement get(ContextKey key) {
        // getClass on the key throws NullPointerException for a null key.
        key.getClass();
        return (ObjectUtils.areEqual(this, key)) ? this : null;
    }

    @Override
    public final ExecutionContext minusKey(ContextKey key) {
        key.getClass();
        return (ObjectUtils.areEqual(this, key)) ? EmptyExecutionContext.INSTANCE : this;
    }

    @Override
    public final ExecutionContext plus(ExecutionContext context) {
        return HostUtils.plus(this, context);
    }
}
