package eu.lanvolia.ict4g.btf.server;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// Must be visible at runtime so the Gson exclusion strategy can find it
@Retention(RetentionPolicy.RUNTIME)
public @interface Unserialize {}
