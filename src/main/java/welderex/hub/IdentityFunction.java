/*
 * A single shared, non-instantiable FailableFunction that returns its argument unchanged by
 * delegating to FailableFunction.identity().
 */
package welderex.hub;

import org.apache.commons.lang3.function.FailableFunction;

public final class IdentityFunction implements FailableFunction {

   public static final IdentityFunction IDENTITY = new IdentityFunction();

   private IdentityFunction() {}

   @Override
   public final Object apply(Object object) throws Throwable {
      return FailableFunction.identity().apply(object);
   }

}
