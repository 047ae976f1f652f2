/*
 * Makes Gson skip any field annotated with @Unserialize; VolleyUtils registers it for
 * serialization only, so such fields are left out of written JSON but still filled when parsing.
 */
package eu.lanvolia.ict4g.btf.server;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class UnserializeExclusionStrategy implements ExclusionStrategy {
    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return f.getAnnotation(Unserialize.class) != null;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
