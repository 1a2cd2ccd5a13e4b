package app.extras;

import state.Extras;

// Starts from the given extras and copies all of their entries.
public final class CopyExtras extends Extras
{
   public CopyExtras(int i) {this(EmptyExtras.EMPTY);}

   public CopyExtras(Extras initialExtras)
   {
      super(1);
      map.putAll(initialExtras.map);
   }
}
