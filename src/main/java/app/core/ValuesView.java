package app.core;

/** The type of the multimap's cached values view; nothing makes one yet. */
public final class ValuesView {
}
