/*
 * Stand-in for the Gloop engine's converter registry, which can't be had here.
 */
package io.toro.gloop.object.converter;

import io.toro.gloop.object.property.GloopModel;

import java.util.Map;

public final class GloopObjectConverterManager {

    private GloopObjectConverterManager() {
    }

    /**
     * True when a value of type {@code from} can be turned into a {@code to}: it already is one,
     * or it is a map that becomes a model.
     */
    public static boolean canConvert(Class<?> from, Class<?> to) {
        return to.isAssignableFrom(from) || (to == GloopModel.class && Map.class.isAssignableFrom(from));
    }
}
