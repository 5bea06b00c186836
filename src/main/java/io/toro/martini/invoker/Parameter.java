package io.toro.martini.invoker;

/**
 * <p>
 * A parameter of a {@link Service}: its position (-1 for the return value), name and type.
 * </p>
 */
record Parameter(int index, String name, Class<?> type, String description, boolean optional, boolean array) {

    /**
     * Each shorter overload fills in defaults: an empty description, then not optional, then not
     * an array.
     */
    static Parameter create(int index, String name, Class<?> type) {
        return create(index, name, type, "");
    }

    static Parameter create(int index, String name, Class<?> type, String description) {
        return create(index, name, type, description, false);
    }

    static Parameter create(int index, String name, Class<?> type, String description, boolean optional) {
        return create(index, name, type, description, optional, false);
    }

    /**
     * Records compare every field, so a description of "" does not equal one of null.
     */
    static Parameter create(int index, String name, Class<?> type, String description, boolean optional, boolean array) {
        return new Parameter(index, name, type, description, optional, array);
    }
}
