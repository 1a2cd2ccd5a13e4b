// Stand-in for the engine's update callback: progress maps, then the final status or error.
package N5;

import M5.o_2;

public interface g_2 extends o_2 {
}
