/*
 * Stand-in for the Gloop engine's property type, which can't be had here: a named, typed value.
 */
package io.toro.gloop.object.property;

public class GloopObject implements Cloneable {

    private final String name;
    private final Class<?> typeClass;
    private Object value;
    private String comments;
    private boolean allowNull;
    private boolean array;

    public GloopObject(String name, Class<?> typeClass) {
        this.name = name;
        this.typeClass = typeClass;
    }

    public String getName() {
        return name;
    }

    public Class<?> getTypeClass() {
        return typeClass;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public boolean isAllowNull() {
        return allowNull;
    }

    public void setAllowNull(boolean allowNull) {
        this.allowNull = allowNull;
    }

    public boolean isArray() {
        return array;
    }

    public void setArray(boolean array) {
        this.array = array;
    }

    @Override
    public GloopObject clone() {
        try {
            return (GloopObject) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
