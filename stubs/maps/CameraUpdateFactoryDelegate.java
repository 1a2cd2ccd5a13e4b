// Stand-in for the maps SDK's camera-update factory delegate, which the maps SDK hands in.
package maps;

public interface CameraUpdateFactoryDelegate {
}
