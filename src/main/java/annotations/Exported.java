package annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a type or member that is part of the surface offered to scripts and plug-ins. */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Exported {
}
