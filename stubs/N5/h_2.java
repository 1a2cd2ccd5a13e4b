// Stand-in for the engine's update-call handler: the engine calls g to run an update.
package N5;

public interface h_2 {

    void g(Object configuration, g_2 callback);

    void n();
}
