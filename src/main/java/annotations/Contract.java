package annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Describes how a method's result follows from its arguments, e.g. "null -> null"; empty means it returns a new value. */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface Contract {
    String value() default "";

    // True when the method has no observable side effects, so a call whose result is unused does
    // nothing.
    boolean pure() default false;
}
