package app.extras;

import state.Extras;

import java.util.LinkedHashMap;

// Starts from the given extras and copies all of their entries.
public final class CopyExtras extends Extras
{
   public CopyExtras(int i) {this(EmptyExtras.EMPTY);}

   /**
    * Both maps must be LinkedHashMap instances, or the casts throw ClassCastException.
    */
   public CopyExtras(Extras initialExtras)
   {
      super(1);
      ((LinkedHashMap) map).putAll((LinkedHashMap) initialExtras.map);
   }
}
