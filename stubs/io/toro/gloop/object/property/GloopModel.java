/*
 * Stand-in for the Gloop engine's model type, which can't be had here: a property that holds properties.
 */
package io.toro.gloop.object.property;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GloopModel extends GloopObject {

    private List<GloopObject> properties;

    public GloopModel(String name, GloopObject... properties) {
        super(name, GloopModel.class);
        this.properties = new ArrayList<>(Arrays.asList(properties));
    }

    public List<GloopObject> getGloopProperties() {
        return properties;
    }

    @Override
    public GloopModel clone() {
        GloopModel copy = (GloopModel) super.clone();
        copy.properties = new ArrayList<>();
        properties.forEach(property -> copy.properties.add(property.clone()));
        return copy;
    }
}
