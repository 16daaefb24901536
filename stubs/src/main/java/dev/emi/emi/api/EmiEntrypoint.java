// Stand-in for EMI's dev.emi.emi.api.EmiEntrypoint: marks an EmiPlugin for EMI to load (plain, written from the mod's calls).
package dev.emi.emi.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EmiEntrypoint {
}
