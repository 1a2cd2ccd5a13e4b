/*
 * Holds one shared EMPTY instance, built through the Extras constructor with 1.
 */
package app.extras;

import state.Extras;

public final class EmptyExtras extends Extras
{
   public static final EmptyExtras EMPTY = new EmptyExtras(1);

   public EmptyExtras(int i)
   {
      super(i);
   }
}
