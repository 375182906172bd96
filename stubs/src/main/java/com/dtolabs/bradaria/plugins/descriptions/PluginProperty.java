/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.plugins.descriptions;

import com.dtolabs.bradaria.core.plugins.configuration.PropertyScope;
import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PluginProperty {
    String name() default "";
    String title() default "";
    String description() default "";
    String defaultValue() default "";
    boolean required() default false;
    PropertyScope scope() default PropertyScope.Unspecified;
    Class<? extends com.dtolabs.bradaria.core.plugins.configuration.PropertyValidator> validatorClass() default com.dtolabs.bradaria.core.plugins.configuration.PropertyValidator.class;
}
