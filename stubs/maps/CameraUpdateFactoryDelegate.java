package maps;

/** Stand-in for the maps SDK's camera-update factory delegate, which the maps SDK hands in. */
public interface CameraUpdateFactoryDelegate {
}
