/*
 * Derives parameters for an AbstractGloopService from its input model. There is one entry per
 * property of getInput(), indexed from zero in order, followed by an extra executionContext entry
 * of type GloopExecutionContext. An unsupported object gives null instead of an exception.
 */
package io.toro.martini.invoker;

import io.toro.gloop.engine.GloopExecutionContext;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.service.AbstractGloopService;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

class GloopParameterDiscoverer implements ParameterDiscoverer {

    private static final String PARAM_EXEC_CONTEXT = "executionContext";

    @Override
    public Collection<Parameter> getParameters(Object object) {
        if (!supports(object)) {
            return null;
        }

        AbstractGloopService service = (AbstractGloopService) object;
        GloopModel input = service.getInput();
        List<GloopObject> properties = Collections.emptyList();
        // A null input model gives no property entries, which leaves executionContext alone at
        // index 0.
        if (input != null) {
            properties = input.getGloopProperties();
        }

        List<Parameter> params = new LinkedList<>();
        int i = 0;
        for(GloopObject property : properties) {
            Parameter param = create(i, property);
            params.add(param);
            i++;
        }

        // Takes the next index after the properties; for example, with two properties it gets
        // index 2.
        params.add(Parameter.create(i, PARAM_EXEC_CONTEXT, GloopExecutionContext.class, "The execution context (optional)", true));
        return params;
    }

    protected Parameter create(int index, GloopObject property) {
        Class typeClass = property.getTypeClass();
        // Array properties that are not models get the array class of their type, so a String
        // property with isArray() true becomes String[]; models keep their type class unchanged.
        if (!(property instanceof GloopModel) && property.isArray()) {
            typeClass = Array.newInstance(typeClass, 0).getClass();
        }

        return Parameter.create(index, property.getName(), typeClass, property.getComments(), property.isAllowNull(), property.isArray());
    }

    @Override
    public boolean supports(Object object) {
        return object instanceof AbstractGloopService;
    }
}
